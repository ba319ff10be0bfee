/*
 * Fills a BIRT text item's text when it is rendered. If the app context names an adapter class
 * under ADAPTER_CLASS_NAME, a fresh instance is loaded and its formatted value becomes the text.
 * Otherwise the text is a placeholder, replaced by row values from the OPERATOR_COLUMNS user
 * property when SHOW_INPUT is true. Reflection and script failures put the exception message into
 * the text instead.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.ClassLoaderUtils;
import com.elvator.common.reportservice.api.ReportOperatorCommandBIRTAdapter;

import java.util.Locale;
import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IRowData;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.TextItemEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.ITextItemInstance;

public class PlateauTextItemEventHandler extends TextItemEventAdapter {

	@Override
	public void onRender(ITextItemInstance iTextItemInstance, IReportContext iReportContext) {

		try {
			
			super.onRender(iTextItemInstance, iReportContext);

			String formattedValue = "AAA";

			Map appContext = iReportContext.getAppContext();

			String adapterClassName = (String) appContext.get("ADAPTER_CLASS_NAME");

			if (adapterClassName != null) {
				
				// Loaded and instantiated again on each render; the class needs an accessible
				// no-argument constructor and must implement ReportOperatorCommandBIRTAdapter,
				// otherwise the caught exception's message becomes the text.
				Class adapterClass = ClassLoaderUtils.loadClass(adapterClassName);

				ReportOperatorCommandBIRTAdapter adapter = (ReportOperatorCommandBIRTAdapter) adapterClass.newInstance();

				formattedValue = adapter.getFormattedValue(iTextItemInstance, iReportContext);

				iTextItemInstance.setText(formattedValue);
				
			} else {
				
				// Set first so it remains whenever SHOW_INPUT is absent or not true, or a row
				// lookup fails.
				iTextItemInstance.setText("[TBD runtime]");
				
				if (iTextItemInstance.getUserPropertyValue("SHOW_INPUT") != null) {

					// True only for the text true in any letter case.
					Boolean showInput = Boolean.valueOf(iTextItemInstance.getUserPropertyValue("SHOW_INPUT").toString());

					if (showInput) {

						try {

							String operatorColumnNames =  (String) iTextItemInstance.getUserPropertyValue("OPERATOR_COLUMNS");
							IRowData iRowData = iTextItemInstance.getRowData();

							if (operatorColumnNames != null && operatorColumnNames.indexOf(":") > -1) {

								// Colon-separated names such as "id:name" are upper-cased, trimmed
								// and looked up, and their values are joined with hyphens, giving
								// "42-Smith", or "42-[TBD runtime]" when the second value is null.
								String[] columnNames = operatorColumnNames.split("\\:");

								StringBuffer sb = new StringBuffer();

								for (int i = 0; i < columnNames.length; i++) {

									String columnName = toUpperCase(columnNames[i]).trim();

									Object columnValue = iRowData.getColumnValue(columnName);

									if (i > 0) {
										sb.append("-");
									}

									if (columnValue != null) {
										sb.append(columnValue.toString());
									} else {
										sb.append("[TBD runtime]");
									}
								}

								iTextItemInstance.setText(sb.toString());
								
								return; // no need to do anything else

							} else {

								// A single name is passed as written, without the upper-casing
								// applied to lists.
								String columnName = operatorColumnNames;

								Object columnValue = iRowData.getColumnValue(columnName);

								if (columnValue != null) {
									iTextItemInstance.setText(columnValue.toString());
								} else {
									iTextItemInstance.setText("[TBD runtime]");
								}

							}

						} catch (ScriptException ignore) {
							// ignore
						}

					}
					
				}
			}
		} catch (ClassNotFoundException e) {
			iTextItemInstance.setText(e.getMessage());
		} catch (ClassCastException cce) {
			iTextItemInstance.setText(cce.getMessage());
		} catch (IllegalAccessException e) {
			iTextItemInstance.setText(e.getMessage());
		} catch (InstantiationException e) {
			iTextItemInstance.setText(e.getMessage());
		} catch (ScriptException e) {
			iTextItemInstance.setText(e.getMessage());
		}

	}
	
	private  String toUpperCase( String s ) {
		String result;
		// Null or empty input comes back unchanged; otherwise the default locale's case rules
		// apply.
		if ( s != null && s.length() > 0 ) {
			result = s.toUpperCase( Locale.getDefault() );
		}	
		else {
			result = s;
		}		
		return result;
	}

}
