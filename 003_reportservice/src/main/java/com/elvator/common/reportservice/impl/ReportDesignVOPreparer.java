/*
 * Turns a report design held as nested maps into a ReportDesignVO by building its prompt
 * parameters, then its datasets, then its report metadata onto the object the caller passes in.
 * Parameters come from an ordered map, so the list follows the design's order. Each parameter
 * becomes a typed object chosen by its control type, with selectable values built from its
 * selection list. When the design has no report destination or output format entry, a static
 * single-choice list is generated for it, with the destination inserted just ahead of the format.
 * Dataset entries and dynamic combo boxes share one dataset builder.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;
import com.elvator.common.reportservice.api.ReportParameter;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.OrderedMap;

public class ReportDesignVOPreparer
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ReportDesignVOPreparer.class);
	
	private static final int debug = 0;
	
	public ReportDesignVOPreparer()
	{
		
	}
	
	
	public ReportDesignVO prepareReportDesignVO(HashMap<String, ?> reportDesignData, ReportDesignVO reportDesignVO)
	{
		
		// All three entries must be present: a missing one makes the matching helper throw a
		// NullPointerException when it reads from it.
		OrderedMap reportParameterData = (OrderedMap)reportDesignData.get("REPORT_DESIGNDATA_PARAMS");
		HashMap<String, HashMap<String,?>> reportDatasetsData = (HashMap<String, HashMap<String,?>>)reportDesignData.get("REPORT_DESIGNDATA_DATASETS");
		HashMap<String, ?> reportMetadata = (HashMap<String,HashMap<String,?>>)reportDesignData.get("REPORT_DESIGNDATA_METADATA");

		List<ReportParameter> reportParameters = prepareReportParameters(reportParameterData);
		reportDesignVO.setReportParameters(reportParameters);
		List<ReportDatasetVO> reportDatasetVOs = prepareReportDatasetVOs(reportDatasetsData);
		reportDesignVO.setDatasets(reportDatasetVOs);
		// The VO is filled in place and also returned, so the caller's object and the result are
		// the same instance.
		return prepareReportMetadata(reportDesignVO,reportMetadata);
	}

	private ReportDesignVO prepareReportMetadata(ReportDesignVO reportDesignVO, HashMap<String, ?> reportMetadata) {
		// Each metadata value is cast to String, so a non-string entry throws ClassCastException,
		// while an absent key simply sets null.
		reportDesignVO.setReportName((String)reportMetadata.get("REPORT_NAME"));
		reportDesignVO.setDisplayName((String)reportMetadata.get("REPORT_DISPLAY_NAME"));
		reportDesignVO.setCreatedby((String)reportMetadata.get("REPORT_CREATEDBY"));
		reportDesignVO.setComments((String)reportMetadata.get("REPORT_COMMENTS"));
		reportDesignVO.setDescription((String)reportMetadata.get("REPORT_DESCRIPTION"));
		reportDesignVO.setAuthor((String)reportMetadata.get("REPORT_AUTHOR"));
		reportDesignVO.setTitle((String)reportMetadata.get("REPORT_TITLE"));
		// The hide-subordinate option is stored as its raw string; nothing here parses it into a
		// boolean.
		reportDesignVO.setSuppressTargetUser((String)reportMetadata.get("PlateauHideSubordinateOption"));
		return(reportDesignVO);
	}
	
	/**
	 * Logs each parameter name as prepareReportParameters walks the design.
	 */
	public static void debug (String message) 
	{
		logger.debug(message);
	}
	
	/**
	 * Builds one parameter per kept design entry in the ordered map's key order, then inserts
	 * generated destination and format lists where the design lacks ReportDestinationType or
	 * ReportFormatID.
	 */
	private List<ReportParameter> prepareReportParameters(OrderedMap params)
	{
		List<ReportParameter> reportParameters = new ArrayList<ReportParameter>();
		int size = params.size();
		boolean hasReportFormatParameter = false;
		boolean hasReportFormatCSVParameter = false;
		boolean hasReportDestinationParameter = false;
		boolean hasReportDestinationCSVParameter = false;
		// These hold the list position where the format or destination entry falls; -1 means not
		// seen, which sends addReportDestinationParameter to its fallback position.
		int formatIndex = -1;
		int destinationIndex = -1;
		// i counts parameters kept in the list, so a skipped CSV marker leaves it unchanged and
		// the next kept parameter takes the position recorded for that marker.
		int i = 0;
		// With no design parameters the result is just the two generated lists: destination at
		// index 0 (browser, local file), then format at index 1 (HTML, PDF).
		if (size == 0)
		{
			destinationIndex = addReportDestinationParameter(reportParameters, hasReportDestinationCSVParameter, formatIndex, size);
			addReportOutputFormatParameter(reportParameters, hasReportFormatCSVParameter, destinationIndex + 1);
			return(reportParameters);
		}
		
		// The flags are read before the loop because the skip test needs to know whether the full
		// parameter exists anywhere in the map, not only earlier in the order.
		Set<String> paramKeys = params.keySet();
		if (paramKeys.contains("ReportFormatCSV"))
		{
			hasReportFormatCSVParameter = true;
		}
		if (paramKeys.contains("ReportFormatID"))
		{
			hasReportFormatParameter = true;
		}
		if (paramKeys.contains("ReportDestinationType"))
		{
			hasReportDestinationParameter = true;
		}
		if (paramKeys.contains("ReportDestinationCSV"))
		{
			hasReportDestinationCSVParameter = true;
		}
		
		
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext())
		{
			String paramName = iterator.next();
			// Indexes are recorded before the skip test, so a CSV marker still fixes where the
			// generated list will be inserted.
			if (paramName.equals("ReportFormatCSV") || paramName.equals("ReportFormatID"))
			{
				formatIndex = i;
			}
			if (paramName.equals("ReportDestinationCSV") || paramName.equals("ReportDestinationType"))
			{
				destinationIndex = i;
			}
			// A CSV marker without its full counterpart only switches the generated list to CSV
			// mode and is not turned into a parameter; when the full parameter exists, the marker
			// is built like any other entry.
			if ((hasReportFormatParameter == false && paramName.equals("ReportFormatCSV")) ||
					(hasReportDestinationParameter == false && paramName.equals("ReportDestinationCSV")))
			{
				continue;
			}
			
			debug("PrepareReportParameters...Parameter...." + paramName);
			HashMap<String, ?> paramDetails = (HashMap<String, ?>)params.get(paramName);
			// PARAM_CONTROL_TYPE must be present, since the branches call equals on it; each value
			// is cast to the type shown, so a different type throws ClassCastException.
			String controlType = (String)paramDetails.get("PARAM_CONTROL_TYPE");
			String dataType = (String)paramDetails.get("PARAM_DATA_TYPE");
			String label = (String)paramDetails.get("PARAM_PROMPT_TEXT");
			Object defaultValue = paramDetails.get("PARAM_DEFAULT_VALUE");
			String helpText =(String) paramDetails.get("PARAM_HELP_TEXT");
			String hidden =(String) paramDetails.get("PARAM_HIDDEN");
			String displayFormat =(String) paramDetails.get("PARAM_DISPLAY_FORMAT");
			String customXML = (String)paramDetails.get("PARAM_CUSTOM_XML");
			String comments = (String)paramDetails.get("PARAM_COMMENTS");
			Map<String, Object> userProperties = (Map<String, Object>)paramDetails.get("PARAM_CUSTOM_USER_PROPERTIES");

			boolean hide = false;
			// Only the exact string Yes hides the parameter; null, yes or any other text leaves it
			// visible.
			if (hidden != null && hidden.equals("Yes"))
			{
				hide = true;
			}
			
			List<ReportParameterValueVO> values;
			// Text boxes take no value list; every other control type reads PARAM_SELECTION_LIST,
			// which must then be present.
			if(controlType.equals("text-box")){
				values = null;
			}else{
				values = prepareReportParameterValueVOs(paramDetails, defaultValue);
			}
			if (controlType.equals("text-box"))
			{	
				TextBoxReportParameter textboxReportParameter = new TextBoxReportParameter();
				textboxReportParameter.setName(paramName);
				textboxReportParameter.setDataType(dataType);
				textboxReportParameter.setLabel(label);
				textboxReportParameter.setHelpText(helpText);
				textboxReportParameter.setHidden(hide);
				textboxReportParameter.setDisplayFormat(displayFormat);
				textboxReportParameter.setCustomXML(customXML);
				textboxReportParameter.setComments(comments);
				textboxReportParameter.setUserProperties(userProperties);
				// The default is kept twice: as a string converted according to the data type, and
				// as the raw object.
				if (defaultValue != null)
				{
					String defaultValueString = ReportServiceUtil.convertToString(dataType, defaultValue);
					textboxReportParameter.setValue(defaultValueString);
				}
				else
				{
					textboxReportParameter.setValue(null);
				}
				
				textboxReportParameter.setDefaultValueAsObject(defaultValue);
				reportParameters.add(textboxReportParameter);
			}
			else if (controlType.equals("radio-button"))
			{
				RadioButtonReportParameter radioButtonReportParameter = new RadioButtonReportParameter();
				radioButtonReportParameter.setDataType(dataType);
				radioButtonReportParameter.setName(paramName);
				radioButtonReportParameter.setLabel(label);
				radioButtonReportParameter.setValues(values);
				radioButtonReportParameter.setHelpText(helpText);
				radioButtonReportParameter.setHidden(hide);
				radioButtonReportParameter.setDisplayFormat(displayFormat);
				radioButtonReportParameter.setCustomXML(customXML);
				radioButtonReportParameter.setComments(comments);
				radioButtonReportParameter.setUserProperties(userProperties);
				reportParameters.add(radioButtonReportParameter);
			}
			else if (controlType.equals("check-box"))
			{
				CheckBoxReportParameter checkBoxReportParameter = new CheckBoxReportParameter();
				checkBoxReportParameter.setDataType(dataType);
				checkBoxReportParameter.setName(paramName);
				checkBoxReportParameter.setLabel(label);
				checkBoxReportParameter.setValues(values);
				checkBoxReportParameter.setHelpText(helpText);
				checkBoxReportParameter.setHidden(hide);
				checkBoxReportParameter.setDisplayFormat(displayFormat);
				checkBoxReportParameter.setCustomXML(customXML);
				checkBoxReportParameter.setComments(comments);
				checkBoxReportParameter.setUserProperties(userProperties);
				reportParameters.add(checkBoxReportParameter);
			}
			else if (controlType.equals("list-box"))
			{
				// The flag is unboxed, so it must be present; false gives a combo box, true a
				// single-choice list box.
				Boolean isParamListBox =(Boolean) paramDetails.get("PARAM_IS_LIST_BOX");
				if (isParamListBox == false)
				{
					ComboBoxReportParameter comboBoxReportParameter = new ComboBoxReportParameter();
					comboBoxReportParameter.setDataType(dataType);
					comboBoxReportParameter.setName(paramName);
					comboBoxReportParameter.setLabel(label);
					comboBoxReportParameter.setValues(values);
					comboBoxReportParameter.setHelpText(helpText);
					comboBoxReportParameter.setHidden(hide);
					comboBoxReportParameter.setDisplayFormat(displayFormat);
					comboBoxReportParameter.setCustomXML(customXML);
					comboBoxReportParameter.setComments(comments);
					comboBoxReportParameter.setUserProperties(userProperties);
					// PARAM_SELECTION_LIST_TYPE must be set for list-box entries. A dynamic combo
					// box also gets a dataset built from this parameter's own PARAM_DATASET_*
					// entries, while a dynamic list box is only marked non-static.
					if (paramDetails.get("PARAM_SELECTION_LIST_TYPE").equals("dynamic"))
					{
						comboBoxReportParameter.setStatic(false);
						comboBoxReportParameter.setReportDatasetVO(prepareReportDatasetVO(paramDetails));
					}
					reportParameters.add(comboBoxReportParameter);
				}
				else
				{
					ListBoxSingleChoiceReportParameter listBoxSingleChoiceReportParameter = new ListBoxSingleChoiceReportParameter();
					listBoxSingleChoiceReportParameter.setDataType(dataType);
					listBoxSingleChoiceReportParameter.setName(paramName);
					listBoxSingleChoiceReportParameter.setLabel(label);
					listBoxSingleChoiceReportParameter.setValues(values);
					listBoxSingleChoiceReportParameter.setHelpText(helpText);
					listBoxSingleChoiceReportParameter.setHidden(hide);
					listBoxSingleChoiceReportParameter.setDisplayFormat(displayFormat);
					listBoxSingleChoiceReportParameter.setCustomXML(customXML);
					listBoxSingleChoiceReportParameter.setComments(comments);
					listBoxSingleChoiceReportParameter.setUserProperties(userProperties);
					if (paramDetails.get("PARAM_SELECTION_LIST_TYPE").equals("dynamic"))
					{
						listBoxSingleChoiceReportParameter.setStatic(false);
					}
					reportParameters.add(listBoxSingleChoiceReportParameter);
				}
			}
			i++;
		}
		
		// The two conditions together amount to "no ReportDestinationType in the design". The CSV
		// flag then decides whether the only destination offered is a local file. The position
		// counts the parameters kept, not the skipped CSV markers.
		if ((hasReportDestinationCSVParameter == true && hasReportDestinationParameter == false) 
				|| (hasReportDestinationCSVParameter == false && hasReportDestinationParameter == false))
		{
			// Example: keys A, ReportFormatCSV, B with no ReportFormatID and no destination
			// entries record formatIndex 1 and keep A and B; the destination goes in at 1 and, the
			// CSV flag being set, a CSV-only format list at 2, giving A, destination, format, B.
			destinationIndex = addReportDestinationParameter(reportParameters, hasReportDestinationCSVParameter, formatIndex, reportParameters.size());
		}
		// When ReportDestinationType is in the design, destinationIndex is still the position
		// recorded in the loop for the last destination entry, so the format lands right after it.
		if ((hasReportFormatCSVParameter == true && hasReportFormatParameter ==  false) 
				|| (hasReportFormatCSVParameter == false && hasReportFormatParameter == false))
		{
			//Consider the above two cases and add the report output format parameter accordingly.
			addReportOutputFormatParameter(reportParameters, hasReportFormatCSVParameter, destinationIndex + 1);
		}
		return (reportParameters);
	}
	
	private void addReportOutputFormatParameter(List<ReportParameter> reportParameters, boolean isCSVOutput, int atIndex)
	{
		
		ListBoxSingleChoiceReportParameter reportOutputFormats = getReportOutputFormatsReportParameter(isCSVOutput);
		// List.add with an index shifts later entries right; an index beyond the list size throws
		// IndexOutOfBoundsException.
		reportParameters.add(atIndex, reportOutputFormats);
		
	}
	
	// Inserts the destination at the format's position, or at most third position when no format is given.
	private int addReportDestinationParameter(List<ReportParameter> reportParameters, boolean isCSVDestination, int formatIndex, int size)
	{
		ListBoxSingleChoiceReportParameter reportDestinations = getReportDestinationsReportParameter(isCSVDestination);
		int i = 0;
		if (formatIndex != -1)
		{
			i = formatIndex;
		}
		else
		{
			// With no format position, the destination goes at the end of a short list or at index
			// 3: size 2 gives index 2, size 7 gives index 3.
			if (size <= 3)
			{
				i = size;
			}
			else
			{
				i = 3;
			}
		}
		reportParameters.add(i, reportDestinations);
		// Returning the index lets the caller place the format list right after the destination.
		return (i);
	}
	
	private static ListBoxSingleChoiceReportParameter getReportOutputFormatsReportParameter(boolean isCSVOutput){
			
		// The generated list carries the same name, ReportFormatID, that the design's own entry
		// would, and is a static string list.
		ListBoxSingleChoiceReportParameter listBoxSingleChoice = new ListBoxSingleChoiceReportParameter();
		listBoxSingleChoice.setDataType("string");
		listBoxSingleChoice.setName("ReportFormatID");
		listBoxSingleChoice.setLabel("label.ReportFormat");
		listBoxSingleChoice.setStatic(true);
		List<ReportParameterValueVO> reportParameters = new ArrayList<ReportParameterValueVO>();
		if (isCSVOutput)
		{
			ReportParameterValueVO parameterValueCSV = new ReportParameterValueVO();
			parameterValueCSV.setDisplayText("label.CSV");
			parameterValueCSV.setValue("CSV");
			reportParameters.add(parameterValueCSV);
		}
		else
		{
			ReportParameterValueVO parameterValueHTML = new ReportParameterValueVO();
			parameterValueHTML.setDisplayText("label.HTML");
			parameterValueHTML.setValue("HTML");
			reportParameters.add(parameterValueHTML);
			ReportParameterValueVO parameterValuePDF = new ReportParameterValueVO();
			parameterValuePDF.setDisplayText("label.PDF");
			parameterValuePDF.setValue("PDF");
			reportParameters.add(parameterValuePDF);
		}
		// The first option is preselected: CSV in CSV mode, otherwise HTML ahead of PDF.
		reportParameters.get(0).setSelected(true);
		listBoxSingleChoice.setValues(reportParameters);
		return listBoxSingleChoice;

	}
	
	private static ListBoxSingleChoiceReportParameter getReportDestinationsReportParameter(boolean isCSVDestination){
		
		// Mirrors the format builder: a static string list named ReportDestinationType, offering
		// only the local-file option in CSV mode and browser then local file otherwise, with the
		// first option preselected.
		ListBoxSingleChoiceReportParameter listBoxSingleChoice = new ListBoxSingleChoiceReportParameter();	
		listBoxSingleChoice.setDataType("string");
		listBoxSingleChoice.setName("ReportDestinationType");
		listBoxSingleChoice.setLabel("label.ReportDestination");
		listBoxSingleChoice.setStatic(true);
		List<ReportParameterValueVO> reportParameters = new ArrayList<ReportParameterValueVO>();
		if (isCSVDestination)
		{
			ReportParameterValueVO parameterValueCSV = new ReportParameterValueVO();
			parameterValueCSV.setDisplayText("label.LocalFile");
			parameterValueCSV.setValue("client_local_file");
			reportParameters.add(parameterValueCSV);
		}
		else
		{
			ReportParameterValueVO parameterValueHTML = new ReportParameterValueVO();
			parameterValueHTML.setDisplayText("label.Browser");
			parameterValueHTML.setValue("REPORT_DESTINATION_BROWSER");
			reportParameters.add(parameterValueHTML);
			ReportParameterValueVO parameterValuePDF = new ReportParameterValueVO();
			parameterValuePDF.setDisplayText("label.LocalFile");
			parameterValuePDF.setValue("client_local_file");
			reportParameters.add(parameterValuePDF);
		}
		reportParameters.get(0).setSelected(true);
		listBoxSingleChoice.setValues(reportParameters);
		return listBoxSingleChoice;

	}


	/**
	 * Each selection-list entry becomes one value whose display text is the entry's key and whose
	 * stored value is the entry's value turned into a string according to PARAM_DATA_TYPE; the
	 * map's own iteration order sets the option order.
	 */
	public List<ReportParameterValueVO> prepareReportParameterValueVOs(HashMap<String, ?> paramDetails, Object defaultValue)
	{
		Map<String,?> selectionList = (Map<String,?>)paramDetails.get("PARAM_SELECTION_LIST");
		
		List<ReportParameterValueVO> reportParameterValues = new ArrayList<ReportParameterValueVO>();
		for(Map.Entry<String, ?> entry : selectionList.entrySet()) {
		      String paramDetailsKey = entry.getKey();
		      Object paramDetailsValue = entry.getValue(); 
			
			// The data type is matched ignoring case, and a type matching no branch still adds a
			// value object with no value or text set.
			String type = (String)paramDetails.get("PARAM_DATA_TYPE");
			ReportParameterValueVO reportParamValueVO = new ReportParameterValueVO();
			if (type.equalsIgnoreCase("string"))
			{
				String s = (String)paramDetailsValue;
				// The default must have the same Java type as the option values, because each
				// branch casts it; a mismatch throws ClassCastException.
				if (defaultValue != null)
				{
					String defaultValueString = (String)defaultValue;
					// Strings match the default ignoring case, so with default abc both abc and
					// ABC options would be marked selected.
					if (defaultValueString.equalsIgnoreCase(s))
					{
						reportParamValueVO.setSelected(true);
					}
				}
				reportParamValueVO.setValue(s);
				reportParamValueVO.setDisplayText(paramDetailsKey);
			}
			else if (type.equalsIgnoreCase("boolean"))
			{
				Boolean b =(Boolean) paramDetailsValue;
				if (defaultValue != null)
				{
					Boolean defaultValueBoolean = (Boolean)defaultValue;
					if (b.booleanValue() == defaultValueBoolean.booleanValue())
					{
						reportParamValueVO.setSelected(true);
					}
				}
				reportParamValueVO.setValue(Boolean.toString(b.booleanValue()));
				// Boolean options show PARAM_HELP_TEXT instead of the selection-list key, so every
				// option of one parameter shows the same text.
				reportParamValueVO.setDisplayText((String) paramDetails.get("PARAM_HELP_TEXT"));
			}
			else if (type.equalsIgnoreCase("integer"))
			{
				Integer i = (Integer)paramDetailsValue;
				if (defaultValue != null)
				{
					Integer defaultValueInteger = (Integer)defaultValue;
					if (i.intValue() == defaultValueInteger.intValue())
					{
						reportParamValueVO.setSelected(true);
					}
				}
				reportParamValueVO.setValue(Integer.toString(i.intValue()));
				reportParamValueVO.setDisplayText(paramDetailsKey);
			}
			else if (type.equalsIgnoreCase("float"))
			{
				Double d = (Double)paramDetailsValue;
				if (defaultValue != null)
				{
					Double defaultValueFloat = (Double)defaultValue;
					// Float options need exact double equality to match the default; 2.0 is stored
					// as the text 2.0.
					if (d.doubleValue() == defaultValueFloat.doubleValue())
					{
						reportParamValueVO.setSelected(true);
					}
				}
				reportParamValueVO.setValue(Double.toString(d.doubleValue()));
				reportParamValueVO.setDisplayText(paramDetailsKey);
			}
			else if (type.equalsIgnoreCase("decimal"))
			{
				BigDecimal b =(BigDecimal) paramDetailsValue;
				if (defaultValue != null)
				{
					BigDecimal defaultValueFloat = (BigDecimal)defaultValue;
					// Decimals compare and print through double, so 2.50 matches a default of 2.5
					// and is stored as the text 2.5.
					if (b.doubleValue() == defaultValueFloat.doubleValue())
					{
						reportParamValueVO.setSelected(true);
					}
				}
				reportParamValueVO.setValue(Double.toString(b.doubleValue()));
				reportParamValueVO.setDisplayText(paramDetailsKey);
			}
			else if (type.equalsIgnoreCase("datetime"))
			{
				Date d = (Date)paramDetailsValue;
				if (defaultValue != null)
				{
					Date defaultValueTimeStamp = (Date)defaultValue;
					// Dates and date-times match when compareTo reports equal instants, and are
					// stored via toString, whose format depends on the value's runtime class.
					if (d.compareTo(defaultValueTimeStamp) == 0)
					{
						reportParamValueVO.setSelected(true);
					}
				}
				reportParamValueVO.setValue(d.toString());
				reportParamValueVO.setDisplayText(paramDetailsKey);
			}
			else if (type.equalsIgnoreCase("date"))
			{
				Date d =(Date)paramDetailsValue;
				if (defaultValue != null)
				{
					Date defaultValueDate = (Date)defaultValue;
					if (d.compareTo(defaultValueDate) == 0)
					{
						reportParamValueVO.setSelected(true);
					}
				}
				reportParamValueVO.setValue(d.toString());
				reportParamValueVO.setDisplayText(paramDetailsKey);
			}
			else if (type.equalsIgnoreCase("time"))
			{
				Time t = (Time)paramDetailsValue;
				if (defaultValue != null)
				{
					Time defaultValueTime = (Time)defaultValue;
					if (t.compareTo(defaultValueTime) == 0)
					{
						reportParamValueVO.setSelected(true);
					}
				}
				// Time values are stored as java.sql.Time's hh:mm:ss text.
				reportParamValueVO.setValue(t.toString());
				reportParamValueVO.setDisplayText(paramDetailsKey);
			}
			reportParameterValues.add(reportParamValueVO);
		}
		
		return reportParameterValues;
	}
	/**
	 * Reads the four PARAM_DATASET_* entries, with absent ones becoming null; it serves both the
	 * dataset map and the detail map of a dynamic combo box.
	 */
	private ReportDatasetVO prepareReportDatasetVO(HashMap<String, ?> reportDatasetData) {
		ReportDatasetVO reportDatasetVO = new ReportDatasetVO();
		reportDatasetVO.setQuery((String)reportDatasetData.get("PARAM_DATASET_QUERY"));
		reportDatasetVO.setName((String)reportDatasetData.get("PARAM_DATASET_NAME"));
		reportDatasetVO.setComments((String)reportDatasetData.get("PARAM_DATASET_COMMENTS"));
		reportDatasetVO.setCustomXml((String)reportDatasetData.get("PARAM_DATASET_CUSTOMXML"));
		return reportDatasetVO;		
	}
	
	public List<ReportDatasetVO> prepareReportDatasetVOs(HashMap<String, HashMap<String,?>> reportDatasetsData)
	{
		List<ReportDatasetVO> reportDatasets = new ArrayList<ReportDatasetVO>();
		// Only the values are used; HashMap iteration order is unspecified, so the dataset order
		// need not match the design.
		Iterator<HashMap<String, ?>> i = reportDatasetsData.values().iterator();
		while (i.hasNext())
		{
			HashMap<String, ?> reportDatasetData = (HashMap<String, ?>)i.next();
			reportDatasets.add(prepareReportDatasetVO(reportDatasetData));
		}
		return(reportDatasets);
	}
}
