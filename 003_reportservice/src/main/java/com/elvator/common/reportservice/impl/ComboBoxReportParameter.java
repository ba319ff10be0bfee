/*
 * Combo-box multiple-choice parameter that also carries a ReportDatasetVO, which the setter stores
 * as given without copying.
 */
package com.elvator.common.reportservice.impl;

public class ComboBoxReportParameter extends AbstractMultipleChoiceReportParameter  {

   private static final long serialVersionUID = 1L;
   
   public ComboBoxReportParameter () {
   }

   public ReportDatasetVO getReportDatasetVO() {
       return reportDatasetVO;
   }

   public void setReportDatasetVO(ReportDatasetVO vo) {
       this.reportDatasetVO = vo;
   }
   
   private ReportDatasetVO reportDatasetVO;
   

}
