package com.elvator.common.reportservice.api;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;
import org.eclipse.birt.report.engine.api.script.instance.ITextItemInstance;

/**
 * Adapter that supplies custom formatted values for Data Items and Text Items within the Report DOM.
 */
public interface ReportOperatorCommandBIRTAdapter {

   /**
    * Returns the formatted value for a Text Item Instance
    * @param textItemInstance
    * @param context
    */
   public String getFormattedValue(ITextItemInstance textItemInstance, IReportContext context);
   /**
    * Returns the formatted value for a Data Item Instance
    * @param dataItemInstance
    * @param context
    */
   public String getFormattedValue(IDataItemInstance dataItemInstance, IReportContext context);

}
