package com.elvator.common.reportservice.api;

import com.elvator.common.reportservice.impl.ReportParameterValueVO;

import java.util.List;

/**
 * The value may be either selected from a list or explicitly defined, but the more important aspect is
 * that this is the selection of a single value, not a list of values
 *
 */
public interface SingleChoiceMultipleValueReportParameter extends ReportParameter {

	    /*
	     * labels and values to be displayed or defined for this selection list.
	     */
	   public List<ReportParameterValueVO> getValues();
	   
	   public void setValues(List<ReportParameterValueVO> values);
	    
}
