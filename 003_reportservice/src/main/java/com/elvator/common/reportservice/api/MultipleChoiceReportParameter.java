package com.elvator.common.reportservice.api;

import com.elvator.common.reportservice.impl.ReportParameterValueVO;

import java.util.List;

/**
 * Selection-list parameter whose list of values may be fixed in the design or produced at run
 * time; isStatic tells which.
 */
public interface MultipleChoiceReportParameter extends ReportParameter {

    /*
     * labels and values to be displayed or defined for this selection list.
     */
   public List<ReportParameterValueVO> getValues();
   
   public void setValues(List<ReportParameterValueVO> values);
   
   /**
    * True when the values are defined statically rather than loaded from a dataset.
    */
   public boolean isStatic();
   
   public void setStatic(boolean isStatic);
   

}
