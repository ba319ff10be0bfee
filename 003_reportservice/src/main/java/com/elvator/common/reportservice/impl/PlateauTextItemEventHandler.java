/*
 * Sets a BIRT text item's text at render time, either through a formatter class named in the
 * report's application context or from row columns named in the item's user properties. With no
 * ADAPTER_CLASS_NAME entry, a placeholder is set first and is replaced only when SHOW_INPUT is
 * true. When loading, casting, instantiating or scripting fails, the exception message becomes the
 * text.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.ClassLoaderUtils;
import com.elvator.common.reportservice.api.ReportOperatorCommandBIRTAdapter;

import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IRowData;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.TextItemEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.ITextItemInstance;

public class PlateauTextItemEventHandler extends TextItemEventAdapter {

	@Override
	public void onRender(ITextItemInstance instance, IReportContext context) {
		try {
			super.onRender(instance, context);
	
			String formatted = "AAA";
			Map appContext = context.getAppContext();	
			String adapterClassName = (String)appContext.get("ADAPTER_CLASS_NAME");
			if(adapterClassName!=null) {
				Class adapterClass = ClassLoaderUtils.loadClass(adapterClassName);
				// A new adapter is created by its no-argument constructor on every render. If the
				// class does not implement the adapter interface, the cast throws
				// ClassCastException and its message is shown.
				ReportOperatorCommandBIRTAdapter adapter = (ReportOperatorCommandBIRTAdapter)adapterClass.newInstance();
				formatted = adapter.getFormattedValue(instance, context);
				instance.setText(formatted);
			} else {
				//check for operators
				instance.setText("[TBD runtime]");
				if(instance.getUserPropertyValue("SHOW_INPUT")!=null) {
					// Boolean.valueOf gives true only for the string true, in any letter case, so
					// any other value leaves the placeholder.
					Boolean showInputRequested = Boolean.valueOf(instance.getUserPropertyValue("SHOW_INPUT").toString());
					if(showInputRequested) {
						try {
							String operatorColNamesValue = (String)instance.getUserPropertyValue("OPERATOR_COLUMNS"); 
							IRowData rowData = instance.getRowData(); 
							// The colon must come after the first character for the multi-column
							// path. For example, "a: b" becomes columns A and B, shown as 5-7, or
							// 5-[TBD runtime] when B is null.
							if(operatorColNamesValue!=null && operatorColNamesValue.indexOf(":")>0) {
								String[] colNamesAr = operatorColNamesValue.split("\\:");
								StringBuffer fullColumnValue = new StringBuffer();
								for (int i = 0; colNamesAr!=null &&  i < colNamesAr.length; i++) {
									String columnName = colNamesAr[i].toUpperCase().trim();
									Object colValue = rowData.getColumnValue(columnName);
									if(i>0) { fullColumnValue.append("-");} 
									if(colValue!=null) {
										fullColumnValue.append(colValue.toString());
									} else {
										fullColumnValue.append("[TBD runtime]");
									}
								}
								
								instance.setText(fullColumnValue.toString());
								
							} else {
								// A single name is looked up exactly as given, without the
								// upper-casing and trimming used in the multi-column path.
								String columnName = operatorColNamesValue;
								Object colValue = rowData.getColumnValue(columnName);
								if(colValue!=null) {
									instance.setText(colValue.toString());
								} else {
									instance.setText("[TBD runtime]");
								}
							}
						} catch (ScriptException excep) {
						}
					}
				}
			}			
		} catch (ClassNotFoundException e) {
			instance.setText(e.getMessage());
		} catch (ClassCastException cce) {
			instance.setText(cce.getMessage());
		} catch (IllegalAccessException e) {
			instance.setText(e.getMessage());
		} catch (InstantiationException e) {
			instance.setText(e.getMessage());
		} catch (ScriptException e) {
			instance.setText(e.getMessage());
		}
		
	}

}
