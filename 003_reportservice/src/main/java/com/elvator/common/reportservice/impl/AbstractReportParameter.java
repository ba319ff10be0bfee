package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.ReportParameter;

import java.util.Map;

/**
 * Base class for all report parameters; keeps the settings every parameter shares.
 */
public abstract class AbstractReportParameter implements ReportParameter {

	private static final long serialVersionUID = 1L;
	private String name;
	private boolean hidden;
	private String label;
	private String dataType;
	private String helpText;
	private String displayFormat;
	private String customXML;
	private String comments;
	private Map<String, Object> userProperties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}

	public String getCustomXML() {
		return customXML;
	}

	public void setCustomXML(String customXML) {
		this.customXML = customXML;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Map<String, Object> getUserProperties() {
		return userProperties;
	}

	public void setUserProperties(Map<String, Object> userProperties) {
		this.userProperties = userProperties;
	}
}
