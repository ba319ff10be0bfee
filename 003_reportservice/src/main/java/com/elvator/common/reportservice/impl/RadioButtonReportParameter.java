/*
 * Adds no state or behaviour to its single-choice base class; only its type sets it apart.
 */
package com.elvator.common.reportservice.impl;

/**
 * Radio Button parameter type.
 */

public class RadioButtonReportParameter
		extends
		AbstractSingleChoiceMultipleValueParameter {

	private static final long serialVersionUID = 1L;

}
