/*
 * Base for multiple-choice parameters that stores the choice list and a static flag for its
 * subclasses.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.MultipleChoiceReportParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMultipleChoiceReportParameter extends AbstractReportParameter implements MultipleChoiceReportParameter {

   private static final long serialVersionUID = 1L;
	   private List<ReportParameterValueVO> values;

	@Override
   public List<ReportParameterValueVO> getValues() {
      return values;
   }

   @Override
   public void setValues(List<ReportParameterValueVO> values) {
      // Copies the list and wraps it read-only, so later changes to the caller's list do not show
      // here and the list from getValues cannot be edited; null stays null.
      this.values = (values == null) ? null : Collections.unmodifiableList(new ArrayList<ReportParameterValueVO>(values));
   }

   @Override
   public void setStatic(boolean isStatic) {
      this.isStatic = isStatic;
   }

   @Override
   public boolean isStatic() {
      return isStatic;
   }

   private boolean isStatic;
}
