/*
 * Base for single-choice parameters that offer a list of values, storing that list the same way as
 * the multiple-choice base.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.SingleChoiceMultipleValueReportParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSingleChoiceMultipleValueParameter extends AbstractReportParameter implements SingleChoiceMultipleValueReportParameter  {

   
   private static final long serialVersionUID = 1L;

   private List<ReportParameterValueVO> values;

   @Override
   public List<ReportParameterValueVO> getValues() {
      return values;
   }

   @Override
   public void setValues(List<ReportParameterValueVO> values) {
      // Stores a read-only copy, so the caller's list may change afterwards without effect here;
      // passing null clears the values.
      this.values = (values == null) ? null : Collections.unmodifiableList(new ArrayList<ReportParameterValueVO>(values));
   }

	
}
