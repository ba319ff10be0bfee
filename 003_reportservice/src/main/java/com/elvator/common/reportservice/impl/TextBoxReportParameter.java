/*
 * A text-box parameter: value holds the entered text as a String, while defaultValueAsObject keeps
 * the design's default untyped, for example "World" for pName in the sample design.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.SingleChoiceSingleValueReportParameter;

/**
 * Free-input parameter; keeps its default both as display text and as the raw object.
 */
public class TextBoxReportParameter extends AbstractReportParameter implements SingleChoiceSingleValueReportParameter {

	private static final long serialVersionUID = 1L;
	private String value;
	private Object defaultValueAsObject;

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	public Object getDefaultValueAsObject() {
		return defaultValueAsObject;
	}

	public void setDefaultValueAsObject(Object defaultValueAsObject) {
		this.defaultValueAsObject = defaultValueAsObject;
	}
}
