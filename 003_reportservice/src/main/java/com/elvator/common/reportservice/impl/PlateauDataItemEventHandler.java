package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.ClassLoaderUtils;
import com.elvator.common.reportservice.api.ReportOperatorCommandBIRTAdapter;

import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.DataItemEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;

/**
 * DataItemEventHandler for formatting custom formatted Data Item Cells.
 */
public class PlateauDataItemEventHandler extends DataItemEventAdapter {

    /**
     * Replaces a data cell's display value with the output of an adapter named by the
     * "ADAPTER_CLASS_NAME" app-context entry.
     */
    @Override
    public void onRender(IDataItemInstance iDataItemInstance, IReportContext iReportContext) {
        try {
            // call the super onRender to execute anything that may exist in the onRender events
            super.onRender(iDataItemInstance, iReportContext);

            // look up the adapter class name in the app context, if one has been set
            Map appContext = iReportContext.getAppContext();
            // Without this entry the cell keeps the value BIRT produced.
            String adapterClassName = (String) appContext.get("ADAPTER_CLASS_NAME");

            // if the class name is not null, then load the class and get the appropriate cell value.
            if (adapterClassName != null) {

                // load the class and instantiate a new instance of it
                Class adapterClass = ClassLoaderUtils.loadClass(adapterClassName);
                // A new adapter instance is created for every rendered cell; the class needs an
                // accessible no-arg constructor.
                ReportOperatorCommandBIRTAdapter adapter =
                        (ReportOperatorCommandBIRTAdapter) adapterClass.newInstance();

                // attempt to get the custom formatted value and use it as the display value for this cell.
                String formattedValue = adapter.getFormattedValue(iDataItemInstance, iReportContext);
                // A null from the adapter is still passed through as the display value.
                iDataItemInstance.setDisplayValue(formattedValue);
            }

        } catch (ClassNotFoundException e) {
                // Failures are written into the cell rather than thrown, so a bad adapter shows
                // its error message in each cell and rendering continues.
                iDataItemInstance.setDisplayValue(e.getMessage());
        } catch (ClassCastException cce) {
                iDataItemInstance.setDisplayValue(cce.getMessage());
        }
        catch (IllegalAccessException e) {
                iDataItemInstance.setDisplayValue(e.getMessage());
        } catch (InstantiationException e) {
                iDataItemInstance.setDisplayValue(e.getMessage());
        } catch (ScriptException e) {
                iDataItemInstance.setDisplayValue(e.getMessage());
        }
    }
}
