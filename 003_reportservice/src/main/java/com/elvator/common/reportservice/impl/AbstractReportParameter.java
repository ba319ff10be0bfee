/*
 * Holds the settings common to every report parameter kind as plain fields with getters and
 * setters, which subclasses such as TextBoxReportParameter extend with their own value fields. No
 * setter validates or copies its argument: each accepts null, and userProperties keeps the
 * caller's own map, so later changes by the caller show through.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.ReportParameter;

import java.util.Map;

/**
 * Base class for all report parameters; keeps the settings every parameter shares.
 */
public abstract class AbstractReportParameter implements ReportParameter {

	/**
	 * Fixed so serialized parameters stay compatible as long as the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private boolean hidden;
	private String label;
	/**
	 * Free text with no check against a set of types; the rules test sees values such as integer
	 * and date.
	 */
	private String dataType;
	private String helpText;
	private String displayFormat;
	private String customXML;
	private String comments;
	/**
	 * Stored by reference and null until set, so readers must allow for a missing map.
	 */
	private Map<String, Object> userProperties;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public String getHelpText() {
		return helpText;
	}

	@Override
	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	@Override
	public String getDisplayFormat() {
		return displayFormat;
	}

	@Override
	public void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}

	@Override
	public String getCustomXML() {
		return customXML;
	}

	@Override
	public void setCustomXML(String customXML) {
		this.customXML = customXML;
	}

	@Override
	public String getComments() {
		return comments;
	}

	@Override
	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public Map<String, Object> getUserProperties() {
		return userProperties;
	}

	@Override
	public void setUserProperties(Map<String, Object> userProperties) {
		this.userProperties = userProperties;
	}
}
