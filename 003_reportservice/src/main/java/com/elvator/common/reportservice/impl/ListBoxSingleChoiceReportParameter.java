/*
 * Single-choice list-box parameter that adds its own static flag, read through getStatic, to the
 * value-list base.
 */
package com.elvator.common.reportservice.impl;

public class ListBoxSingleChoiceReportParameter extends AbstractSingleChoiceMultipleValueParameter {
    private boolean isStatic;

    public boolean getStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

   private static final long serialVersionUID = 1L;

}
