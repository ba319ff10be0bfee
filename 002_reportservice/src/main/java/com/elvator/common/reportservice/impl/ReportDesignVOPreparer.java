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

/**
 * This class will prepare the ReportDesignVO from the supplied HashMap.
 */
public class ReportDesignVOPreparer {
	private static final Logger logger = LoggerFactory.getLogger(ReportDesignVOPreparer.class);

	// When enabled, debug lines are written to standard output instead of the logger.
	private static final boolean debug = Boolean.FALSE;
	
	/**
	 * Prepares the supplied ReportDesignVO from the parameter, dataset and metadata maps of the design data.
	 */
	public ReportDesignVO prepareReportDesignVO(HashMap<String,?> reportDesignData ,
    		ReportDesignVO reportDesignVO){
    	
    	OrderedMap reportParameterData  = (OrderedMap)reportDesignData.get("REPORT_DESIGNDATA_PARAMS");
    	HashMap<String,HashMap<String,?>> reportDatasetsData = (HashMap)reportDesignData.get("REPORT_DESIGNDATA_DATASETS"); 	
    	HashMap<String,?> reportMetadata      = (HashMap)reportDesignData.get("REPORT_DESIGNDATA_METADATA");
    	
    	//It will prepare list of ReportParameter by using the info from the supplied reportParamterData map
    	List <ReportParameter> reportParameters = prepareReportParameters(reportParameterData);
    	reportDesignVO.setReportParameters(reportParameters);
       	//It will prepare list of ReportDatasetVO by using the info from the supplied reportDatasetsData map
    	List<ReportDatasetVO> reportDatasetVOs = prepareReportDatasetVOs(reportDatasetsData);
    	reportDesignVO.setDatasets(reportDatasetVOs);  
    	//It will prepare other details of ReportDesignVO by using the info from supplied reportMetadata map
    	return prepareReportMetadata(reportDesignVO,reportMetadata);
    }
    
    /**
     * Helper method to get values from the reportMetadata map to set into reportDesignVO
     * @param reportDesignVO
     * @param reportMetadata
     * @return
     */
    private ReportDesignVO prepareReportMetadata(ReportDesignVO reportDesignVO,HashMap<String,?> reportMetadata){
    
    	reportDesignVO.setReportName((String)reportMetadata.get("REPORT_NAME"));
		reportDesignVO.setDisplayName ((String)reportMetadata.get("REPORT_DISPLAY_NAME"));
		reportDesignVO.setCreatedby((String)reportMetadata.get("REPORT_CREATEDBY"));
		reportDesignVO.setComments((String)reportMetadata.get("REPORT_COMMENTS"));
		reportDesignVO.setDescription((String)reportMetadata.get("REPORT_DESCRIPTION"));
		reportDesignVO.setAuthor ((String)reportMetadata.get("REPORT_AUTHOR"));
		reportDesignVO.setTitle ((String)reportMetadata.get("REPORT_TITLE"));
        reportDesignVO.setSuppressTargetUser((String)reportMetadata.get("PlateauHideSubordinateOption"));
    
        return reportDesignVO;
    }

    /**
     * Prints the supplied message.
     * 
     * @param message message
     */
    public static void debug(String message) {
        if (debug) {
 		   System.out.println(message);
        } else {
 		   logger.debug(message);
        }
   }
    
    /**
     * @param params param map
     * @return list of ReportParameter
     */
    private List <ReportParameter> prepareReportParameters(OrderedMap params) {
    		List <ReportParameter> reportParameters = new ArrayList<ReportParameter>();
    		//Size of ReportParamters Map
    		int size = params.size();
    		// Counts only the parameters added to the result, not the skipped CSV ones, so
    		// formatIndex and destinationIndex are positions in the output list and can be used
    		// directly as insert indexes.
    		int i = 0;
    		boolean hasReportFormatCSVParameter = false;
    		boolean hasReportFormatParameter = false;
    		boolean hasReportDestinationParameter = false;
    		boolean hasReportDestinationCSVParameter = false;
    		
    		// use -1 so that the later code determines how many to shift
    		// the new parameter when adding into the list.
    		int formatIndex = -1;
    		int destinationIndex = -1;
    		
    		// An empty parameter map still produces a prompt: the generated destination goes at
    		// index 0 (size is 0), and the generated format is inserted right after it at index 1.
    		if(size == 0){
    			
    			destinationIndex = addReportDestinationParameter(reportParameters,false,formatIndex,size);
    			//create parameter for ReportFormat
    			addReportOutputFormatParameter(reportParameters,false,destinationIndex+1);
    				
    			//only the generated destination and format parameters are prompted
    			return reportParameters;
    		}
    		
           //check which parameter present as their check are required in the upcoming part of the code
    		Set<String> paramKeys = params.keySet();
    		
    		//Specifies whether report output must be in CSV format or not
    		if(paramKeys.contains("ReportFormatCSV")){
    			hasReportFormatCSVParameter = true;
    		}
    		
    		//Specifies the report format.
    		if(paramKeys.contains("ReportFormatID")){
    			hasReportFormatParameter = true;
    		}
    		//Specifies whether output destination is remote or client local
    		if(paramKeys.contains("ReportDestinationType")){
    			hasReportDestinationParameter = true;
    		}
    		
    		//Specifies output destination when report output is intended for clients local
    		if(paramKeys.contains("ReportDestinationCSV")){
    			hasReportDestinationCSVParameter = true;
    		}
    		
          // Walks the keys in the OrderedMap's order, so the output list follows the design's
          // parameter order, and the recorded format and destination indexes depend on it.
          for(Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext();){
    		String parameterName           = iterator.next();
    		
    		// When both format keys are present, the one that comes later in iteration order wins;
    		// the same applies to the destination keys below.
    		if(parameterName.equals("ReportFormatCSV")||parameterName.equals("ReportFormatID")){
    			formatIndex = i;
    		}
    		
    		if(parameterName.equals("ReportDestinationCSV")||parameterName.equals("ReportDestinationType"))
    		{
    			destinationIndex = i;
    		}
    		
    		//CSV parameters are skipped when the matching parameter is absent; a generated one is added instead
    		if((!hasReportFormatParameter && parameterName.equals("ReportFormatCSV")) || (!hasReportDestinationParameter && parameterName.equals("ReportDestinationCSV"))){
    			continue;
    		}
    		
    		debug(new StringBuilder("PrepareReportParameters...Parameter....").append(parameterName).toString());
    		
           //Information regarding one parameter is present in this map
    		HashMap<String,?>   paramDetails = (HashMap)params.get(parameterName); 
    		
    		// Every entry needs PARAM_CONTROL_TYPE, because the equals calls below throw
    		// NullPointerException if it is null. A control type not listed below adds nothing,
    		// but i is still incremented.
    		String controlType             = (String)paramDetails.get("PARAM_CONTROL_TYPE");
    		String dataType                = (String)paramDetails.get("PARAM_DATA_TYPE");
    		String label                   = (String)paramDetails.get("PARAM_PROMPT_TEXT");
    		Object defaultValue            = paramDetails.get("PARAM_DEFAULT_VALUE");
    		String helpText                = (String)paramDetails.get("PARAM_HELP_TEXT");
    		String hidden                  = (String)paramDetails.get("PARAM_HIDDEN");
    		String displayFormat           = (String)paramDetails.get("PARAM_DISPLAY_FORMAT");
    		String customXML               = (String)paramDetails.get("PARAM_CUSTOM_XML");
    		String comments                = (String)paramDetails.get("PARAM_COMMENTS");
    		Map<String,Object> userProperties    = (Map<String,Object>)paramDetails.get("PARAM_CUSTOM_USER_PROPERTIES");
    		boolean hide = false;
    			
    		// Only the exact string "Yes" hides the parameter; "yes", "true" or null all leave it
    		// visible.
    		if(hidden!=null && hidden.equals("Yes")){
    			hide = true;
    		}
    		List<ReportParameterValueVO> values = null;
    		/**
    		 * If the controlType is text-box then we need not to call the method as there is no list of values in this control type
    		 */
    		if(controlType.equals("text-box")){
    			
    		}else{
    			/** 
    			* For the rest of the ReportParameter Types We will call the this method. 
    			* This method returns a list of ReportParameterValueVO 
    			*/
    			values = prepareReportParameterValueVOs(paramDetails, defaultValue);
    		}
		
    		if(controlType.equals("text-box")){
    			TextBoxReportParameter textboxReportParameter = new TextBoxReportParameter();
    			
    			/** 
    				*  Simple type values are set to the TextBoxReportParameter
    			*/
    			textboxReportParameter.setName(parameterName);
    			textboxReportParameter.setDataType(dataType);
    			textboxReportParameter.setLabel(label);
    			textboxReportParameter.setHelpText(helpText);
    			textboxReportParameter.setHidden(hide);
    			textboxReportParameter.setDisplayFormat(displayFormat);
    			textboxReportParameter.setCustomXML(customXML);
    			textboxReportParameter.setComments(comments);
    			textboxReportParameter.setUserProperties(userProperties);
    			
    			/**
    			*  For the TextBoxReportParameter there is no list of values
    			*  Hence there is no List Of  ReportParameterValueVOs
    			*/ 
    			textboxReportParameter.setDefaultValueAsObject(defaultValue);
    			reportParameters.add(textboxReportParameter);
    		}
    		
    		/**
    		* For the rest of the ReportParameter Types We will call follow the same procedure
    		* If the report parameter is of type radio button then we will create a RadioButtonReportParameter
    		* and we will set the nessasary information
    		*/
    		else if(controlType.equals("radio-button")){
    			RadioButtonReportParameter radioButtonReportParameter = new RadioButtonReportParameter();
    			radioButtonReportParameter.setDataType(dataType);
    			radioButtonReportParameter.setName(parameterName);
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
    		
    		else if(controlType.equals("check-box")){
    			CheckBoxReportParameter checkBoxReportParameter = new CheckBoxReportParameter();
    			checkBoxReportParameter.setDataType(dataType);
    			checkBoxReportParameter.setName(parameterName);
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
    		else if(controlType.equals("list-box")){
    			/**
    			*Set the value list box properties
    			*/
    			Boolean isParamListBox = (Boolean)paramDetails.get("PARAM_IS_LIST_BOX");
    			// PARAM_IS_LIST_BOX is unboxed here, so a list-box parameter without that key
    			// throws NullPointerException. False gives a combo box and true gives a
    			// single-choice list box.
    			if(!isParamListBox){
    				/**
    				*Set the value of combo box properties
    				*/
    				ComboBoxReportParameter comboBoxReportParameter = new ComboBoxReportParameter();
    				comboBoxReportParameter.setDataType(dataType);
    				comboBoxReportParameter.setName(parameterName);
    				comboBoxReportParameter.setLabel(label);
    				comboBoxReportParameter.setValues(values);
    				comboBoxReportParameter.setHelpText(helpText);
    				comboBoxReportParameter.setHidden(hide);
    				comboBoxReportParameter.setDisplayFormat(displayFormat);
    				comboBoxReportParameter.setCustomXML(customXML);
    				comboBoxReportParameter.setComments(comments);
    				comboBoxReportParameter.setUserProperties(userProperties);
    				
    				// PARAM_SELECTION_LIST_TYPE must be present for list-box parameters. Only
    				// "dynamic" turns off static mode, and for combo boxes only, it also attaches
    				// a dataset built from the same paramDetails map.
    				if(paramDetails.get("PARAM_SELECTION_LIST_TYPE").equals("dynamic")){
    					comboBoxReportParameter.setStatic(false);
    					comboBoxReportParameter.setReportDatasetVO(prepareReportDatasetVO(paramDetails));
    				}
    				
    				reportParameters.add(comboBoxReportParameter);
    			}else{
    				ListBoxSingleChoiceReportParameter listBoxSingleChoiceReportParameter = new ListBoxSingleChoiceReportParameter();
    				listBoxSingleChoiceReportParameter.setDataType(dataType);
    				listBoxSingleChoiceReportParameter.setName(parameterName);
    				listBoxSingleChoiceReportParameter.setLabel(label);
    				listBoxSingleChoiceReportParameter.setValues(values);
    				listBoxSingleChoiceReportParameter.setHelpText(helpText);
    				listBoxSingleChoiceReportParameter.setHidden(hide);
    				listBoxSingleChoiceReportParameter.setDisplayFormat(displayFormat);
    				listBoxSingleChoiceReportParameter.setCustomXML(customXML);
    				listBoxSingleChoiceReportParameter.setComments(comments);
    				listBoxSingleChoiceReportParameter.setUserProperties(userProperties);
    				/**
    				*either static or dynamic.
    				*dynamic should be true if selection list is of type "dynamic", false otherwise.
    				*/
    				if(paramDetails.get("PARAM_SELECTION_LIST_TYPE").equals("dynamic")){
    					listBoxSingleChoiceReportParameter.setStatic(false);
    				}
    				reportParameters.add(listBoxSingleChoiceReportParameter);
    			}
    		}
    		i++;
    }
         
          //add the generated destination and format parameters when the report does not define them
          if((hasReportDestinationCSVParameter && !hasReportDestinationParameter) || (!hasReportDestinationCSVParameter && !hasReportDestinationParameter)){
          	// The return value overwrites the destination index recorded in the loop, so the
          	// generated format parameter lands right after the generated destination. The list
          	// size is passed, so skipped CSV keys are not counted.
          	destinationIndex = addReportDestinationParameter(reportParameters,hasReportDestinationCSVParameter,formatIndex,reportParameters.size());
          }
          // This reduces to !hasReportFormatParameter. If no destination was generated,
          // destinationIndex keeps the loop value, or -1 when neither destination key was seen,
          // which inserts the format at index 0.
          if((hasReportFormatCSVParameter && !hasReportFormatParameter) || (!hasReportFormatCSVParameter && !hasReportFormatParameter)){
          	// If the format is inserted at or before an earlier position, the parameters after it
          	// shift right by one.
          	addReportOutputFormatParameter(reportParameters,hasReportFormatCSVParameter,destinationIndex+1);
          }
         
   return reportParameters;
    
}
    
    /**
     * Helper method to receive parameters and add into the provided list.
     */
    private void addReportOutputFormatParameter(List <ReportParameter> reportParameters,boolean isCSVOutput,int atIndex){
    		ListBoxSingleChoiceReportParameter reportOutputFormats = getReportOutputFormatsReportParameter(isCSVOutput);
    		// atIndex must be between 0 and the current list size; otherwise List.add throws
    		// IndexOutOfBoundsException.
    		reportParameters.add(atIndex,reportOutputFormats);
    		
    }
    
    /**
     * Helper method to return the index to insert at, and add the parameter to the list.
     */
    private int addReportDestinationParameter(List <ReportParameter> reportParameters, boolean isCSVDestination,
                                               int formatIndex, int size) {
    		ListBoxSingleChoiceReportParameter reportDestinations = getReportDestinationsReportParameter(isCSVDestination);
    		
    		int i = 0;
    		// The destination goes where the format parameter was found, pushing the format right,
    		// so the destination comes first. With no format key, it goes at min(size, 3). For
    		// example, size 5 gives index 3, and size 2 gives index 2.
    		if(formatIndex != -1){
    			i = formatIndex;
    		}else if(size <= 3) {
    			i = size;
    		} else {
    			i = 3;
    		}			
    		reportParameters.add(i,reportDestinations);
    		return i;
    }
    
    /** 
     * Method accepts a boolean which specifies whether report has been selected for CSV Output  or normal.
     * @param isCSVOutput whether the request is for CSV output.
     * @return ReportOutputFormatsReportParameter
     */
    private static ListBoxSingleChoiceReportParameter getReportOutputFormatsReportParameter(boolean isCSVOutput){
  	  	ListBoxSingleChoiceReportParameter listBoxSingleChoice = new ListBoxSingleChoiceReportParameter();
   	
  	  	/** 
  	  	* Set the value list box properties
  	  	*/
  	  	listBoxSingleChoice.setDataType("string");
  	  	listBoxSingleChoice.setName("ReportFormatID");
  	  	listBoxSingleChoice.setLabel("label.ReportFormat");
   	
   	
   	/**
   	*Set the selection value list
   	*/
   	List<ReportParameterValueVO> values = new ArrayList<ReportParameterValueVO>();
   	// CSV offers only the CSV format, while all other cases offer HTML then PDF. In both cases the
   	// first value becomes the default selection.
   	if(isCSVOutput){
   		ReportParameterValueVO parameterValueCSV = new ReportParameterValueVO();
   		parameterValueCSV.setDisplayText("label.CSV");
   		parameterValueCSV.setValue("CSV");
   		
   		values.add(parameterValueCSV);
   	}
   	else {
   		ReportParameterValueVO parameterValueHTML = new ReportParameterValueVO();
   		parameterValueHTML.setDisplayText("label.HTML");
   		parameterValueHTML.setValue("HTML");
   		
   		values.add(parameterValueHTML);
   		ReportParameterValueVO parameterValuePDF = new ReportParameterValueVO();
   		parameterValuePDF.setDisplayText("label.PDF");
   		parameterValuePDF.setValue("PDF");
   		
   		values.add(parameterValuePDF);
   	}
   	
   	//the first value in values List is the selected one
  	values.get(0).setSelected(true);
   	listBoxSingleChoice.setValues(values);
   	
   	listBoxSingleChoice.setStatic(true);
   	
   	return listBoxSingleChoice;
    }
    
    /**
     * Method accepts a boolean which specifies whether report has been selected for CSV Output or normal.
     * @param isCSVDestination
     * @return
     */
    
    private static ListBoxSingleChoiceReportParameter getReportDestinationsReportParameter(boolean isCSVDestination){
    	ListBoxSingleChoiceReportParameter listBoxSingleChoice = new ListBoxSingleChoiceReportParameter();
    	
    	//Set the value list box properties
    	listBoxSingleChoice.setDataType("string");
    	listBoxSingleChoice.setName("ReportDestinationType");
    	listBoxSingleChoice.setLabel("label.ReportDestination");
    	
    	
    	/**
    	*Set the selection value list
    	*/
    	List<ReportParameterValueVO> values = new ArrayList<ReportParameterValueVO>();
    	
    	/**
    	*Specifies whether output destination when report output is intended for CSV.
    	*The only possible values are client_local_file or remote_file
    	*/
    	
    	if(isCSVDestination){
    		ReportParameterValueVO parameterValueCSV = new ReportParameterValueVO();
    		parameterValueCSV.setDisplayText("label.LocalFile");
    		parameterValueCSV.setValue("client_local_file");
    		
    		values.add(parameterValueCSV);
    		
    		ReportParameterValueVO parameterValueRemote = new ReportParameterValueVO();
    		parameterValueRemote.setDisplayText("label.RemoteFile");
    		parameterValueRemote.setValue("remote_file");
    		
    		values.add(parameterValueRemote);
    	}
    	else {
    		ReportParameterValueVO parameterValueHTML = new ReportParameterValueVO();
    		parameterValueHTML.setDisplayText("label.Browser");
    		parameterValueHTML.setValue("REPORT_DESTINATION_BROWSER");
    		
    		values.add(parameterValueHTML);
    		
    		
    		ReportParameterValueVO parameterValuePDF = new ReportParameterValueVO();
    		parameterValuePDF.setDisplayText("label.LocalFile");
    		parameterValuePDF.setValue("client_local_file");
    		
    		values.add(parameterValuePDF);
    		
    		ReportParameterValueVO parameterValueRemote = new ReportParameterValueVO();
    		parameterValueRemote.setDisplayText("label.RemoteFile");
    		parameterValueRemote.setValue("remote_file");
    		
    		values.add(parameterValueRemote);
    	}
    	
    	//the first value in values List is the selected one
    	values.get(0).setSelected(true);
    	
    	listBoxSingleChoice.setValues(values);
    	
    	listBoxSingleChoice.setStatic(true);
    	
    	return listBoxSingleChoice;
    }
    
    /**
    *@param	paramDetails
    *@param	defaultValue
    *@return	list of ReportParameterValueVO
    * 
	 */
	/*
	 * The comparison of double values using == is checked, however this can result in inaccuracy related problems. 
	 * Ideally we would use BigDecimal instead, but we are for now stuck with doubles. 
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="FE_FLOATING_POINT_EQUALITY",
		justification="Comparison of Double.doublevalue() using ==; ideally we'd move to use BigDecimal but we're stuck with Doubles for now.")

    public List<ReportParameterValueVO> prepareReportParameterValueVOs(HashMap<String,?> paramDetails,Object defaultValue){

		/**
    	 *Gets the selection list of the parameter
    	 */
    	Map<String,?> selectionList = (Map)paramDetails.get("PARAM_SELECTION_LIST");
    	List<ReportParameterValueVO> reportParameterValues = new ArrayList<ReportParameterValueVO>();
    	
    	// Output order follows the selection list map's iteration order. A missing
    	// PARAM_SELECTION_LIST causes a NullPointerException here.
    	for(Map.Entry<String,?> entry:selectionList.entrySet()){
    		String paramDetailsKey = entry.getKey();
    		
    		Object paramDetailsValue = entry.getValue();
    		
    		/**
    		 * Code used to create list of ReportParameterValueVO's
    		 */
    		String type = (String) paramDetails.get("PARAM_DATA_TYPE");
    		ReportParameterValueVO reportParamValueVO = new ReportParameterValueVO();
    		// A data type that matches none of the branches still adds a value object, but with no
    		// value or display text set.
    		if (type.equalsIgnoreCase("string")){

        		String s = (String)paramDetailsValue;
        		if (defaultValue != null) {
        			String defaultValueString = (String)defaultValue;
        			if (defaultValueString.equalsIgnoreCase(s)) {
        				reportParamValueVO.setSelected(true);
        			}
        		}
        		reportParamValueVO.setValue(s);
        		/*
        		 * The selection list key is used as the display text.
        		 */
        		reportParamValueVO.setDisplayText(paramDetailsKey);
        	}else if(type.equalsIgnoreCase("boolean")){
        					
        		Boolean b = (Boolean)paramDetailsValue;
        		if (defaultValue != null) {
        			Boolean defaultValueBoolean = (Boolean)defaultValue;
        			// defaultValue must have the same runtime type as the branch (Boolean,
        			// Integer, Double and so on), otherwise the cast throws ClassCastException.
        			if (b.booleanValue() == defaultValueBoolean.booleanValue()) {
        				reportParamValueVO.setSelected(true);
        			}
        		}
        		// Boolean values take their display text from the help text, so every option shows
        		// the same label.
        		reportParamValueVO.setValue(Boolean.toString(b));
        		/*
        		 * Here I'm setting the Display text as "PARAM_HELP_TEXT"
        		 */
        		reportParamValueVO.setDisplayText((String)paramDetails.get("PARAM_HELP_TEXT"));
        		
        	}else if(type.equalsIgnoreCase("integer")){
        			
        			Integer i  = (Integer)paramDetailsValue;
        			if (defaultValue != null) {
            			Integer defaultValueInteger = (Integer)defaultValue;
            			if (i.intValue() == defaultValueInteger.intValue()) {
            				reportParamValueVO.setSelected(true);
            			}
            		}
        			reportParamValueVO.setValue(Integer.toString(i));
            		/*
            		 * The selection list key is used as the display text.
            		 */
            		reportParamValueVO.setDisplayText(paramDetailsKey);
        	}else if(type.equalsIgnoreCase("float")){
        			Double d = (Double)paramDetailsValue;
        			if (defaultValue != null) {
            			Double defaultValueFloat = (Double)defaultValue;
            			if (d.doubleValue() == defaultValueFloat.doubleValue()) {
            				reportParamValueVO.setSelected(true);
            			}
            		}
       			reportParamValueVO.setValue(Double.toString(d));
            		/*
            		 * The selection list key is used as the display text.
            		 */
            		reportParamValueVO.setDisplayText(paramDetailsKey);
        	}else if(type.equalsIgnoreCase("decimal")){

       			BigDecimal b = (BigDecimal)paramDetailsValue;
       			if (defaultValue != null) {
               		// BigDecimal.equals also compares scale, so 1.0 and 1.00 do not match and are
               		// not marked as selected.
               		if (defaultValue.equals(b)) {
                   			reportParamValueVO.setSelected(true);
                   		}
            	}
               	// Converting through double can lose precision for large or long decimals before
               	// the value is turned into text.
               	reportParamValueVO.setValue(Double.toString(b.doubleValue()));
                /*
                 * The selection list key is used as the display text.
                */
                reportParamValueVO.setDisplayText(paramDetailsKey);
        	}else if(type.equalsIgnoreCase("datetime")){
   			
	    			Date d = (Date)paramDetailsValue;
	    			if (defaultValue != null) {
	        			Date defaultValueTimeStamp = (Date)defaultValue;
	        			// Times are compared to the millisecond via compareTo, so a default that
	        			// differs only in the time part is not selected.
	        			if (d.compareTo(defaultValueTimeStamp) == 0) {
	            			reportParamValueVO.setSelected(true);
	            		}
	        		}
	    			reportParamValueVO.setValue(d.toString());
	        		/*
	        		 * The selection list key is used as the display text.
	        		 */
	        		reportParamValueVO.setDisplayText(paramDetailsKey);
        	}else if(type.equalsIgnoreCase("date")){
       			
    			Date d = (Date)paramDetailsValue;
    			if (defaultValue != null) {
        			Date defaultValueDate = (Date)defaultValue;
        			if (d.compareTo(defaultValueDate) == 0) {
            			reportParamValueVO.setSelected(true);
            		}
        		}
    			reportParamValueVO.setValue(d.toString());
        		/*
        		 * The selection list key is used as the display text.
        		 */
        		reportParamValueVO.setDisplayText(paramDetailsKey);
    		}else if(type.equalsIgnoreCase("time")){
    			
    			Time t = (Time)paramDetailsValue;
    			if (defaultValue != null) {
        			Time defaultValueTime = (Time)defaultValue;
        			if (t.compareTo(defaultValueTime) == 0) {
            			reportParamValueVO.setSelected(true);
            		}
        		}
    			reportParamValueVO.setValue(t.toString());
        		/*
        		 * The selection list key is used as the display text.
        		 */
        		reportParamValueVO.setDisplayText(paramDetailsKey);
    		}
    		reportParameterValues.add(reportParamValueVO);	
    	       		
    	}
    	return reportParameterValues;
    }
    
    private ReportDatasetVO prepareReportDatasetVO(HashMap<String,?> reportDatasetData){
    	ReportDatasetVO reportDatasetVO = new ReportDatasetVO();
    	reportDatasetVO.setQuery((String)reportDatasetData.get("PARAM_DATASET_QUERY"));
    	reportDatasetVO.setName((String)reportDatasetData.get("PARAM_DATASET_NAME"));
    	reportDatasetVO.setComments((String)reportDatasetData.get("PARAM_DATASET_COMMENTS"));
    	reportDatasetVO.setCustomXml((String)reportDatasetData.get("PARAM_DATASET_CUSTOMXML"));
  	
    	return reportDatasetVO;
    }
    
    public List<ReportDatasetVO> prepareReportDatasetVOs(HashMap<String,HashMap<String,?>> reportDatasetsData){
    	
    	List<ReportDatasetVO> reportDatasets = new ArrayList<ReportDatasetVO>();
    	// Dataset order comes from HashMap iteration, so it is not guaranteed to match the order
    	// in the design.
    	for (HashMap<String,?> reportDatasetData : reportDatasetsData.values()){
    		reportDatasets.add(prepareReportDatasetVO(reportDatasetData));    		
    	}
    	return reportDatasets;
    }
}
