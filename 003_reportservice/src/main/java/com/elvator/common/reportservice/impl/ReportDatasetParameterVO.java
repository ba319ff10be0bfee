package com.elvator.common.reportservice.impl;

import java.io.Serializable;

/**
 * Value for one dataset query parameter, placed by name into the processed design.
 */
public class ReportDatasetParameterVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String paramName;
	/**
	 * Kept untyped. A Long 5 appears in the processed design as float "5.0".
	 */
	private Object paramValue;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public Object getParamValue() {
		return paramValue;
	}

	public void setParamValue(Object paramValue) {
		this.paramValue = paramValue;
	}
}
