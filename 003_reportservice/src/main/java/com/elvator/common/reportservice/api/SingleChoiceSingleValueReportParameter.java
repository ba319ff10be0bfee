/*
 * Parameter holding exactly one value as a plain string.
 */
package com.elvator.common.reportservice.api;

public interface SingleChoiceSingleValueReportParameter extends ReportParameter {

	   public String getValue();

	   public void setValue(String value);

	   
}
