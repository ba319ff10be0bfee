package com.elvator.common.reportservice.impl;

import java.io.Serializable;

/**
 * One choice of a selection parameter: its display text, its value and whether it is selected.
 */
public class ReportParameterValueVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String displayText;
	/**
	 * Always text, even for integer or date parameters, for example "10".
	 */
	private String value;
	/**
	 * Marks the choice that is the parameter's default.
	 */
	private boolean selected;

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
