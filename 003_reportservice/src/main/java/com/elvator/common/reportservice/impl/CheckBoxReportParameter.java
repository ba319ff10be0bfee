/*
 * Check-box parameter adding nothing to the single-choice value-list base.
 */
package com.elvator.common.reportservice.impl;

public class CheckBoxReportParameter  extends AbstractSingleChoiceMultipleValueParameter {

   private static final long serialVersionUID = 1L;

}
