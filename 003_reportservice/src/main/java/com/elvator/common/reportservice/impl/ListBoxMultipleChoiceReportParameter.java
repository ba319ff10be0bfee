/*
 * List-box parameter allowing several selections, with no additions to its base.
 */
package com.elvator.common.reportservice.impl;

public class ListBoxMultipleChoiceReportParameter  extends AbstractMultipleChoiceReportParameter{

   private static final long serialVersionUID = 1L;

	   public ListBoxMultipleChoiceReportParameter () {
	   }
}
