package com.elvator.common.reportservice.impl;

import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.OrderedMap;
import org.apache.commons.collections.map.LinkedMap;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IParameterGroupDefn;
import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;
import org.eclipse.birt.report.engine.api.impl.EngineTask;
import org.eclipse.birt.report.model.api.CascadingParameterGroupHandle;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ParameterGroupHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SelectionChoiceHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.core.UserPropertyDefn;

public class ReportDesignExtractor {

	  private static final Logger logger = LoggerFactory.getLogger(ReportDesignExtractor.class);
	  private static final boolean debug = false;//debug mode, turn true if system out is required. 
	  
	  
	  /**
   	   * Collects the metadata, datasets and parameters of a report design.
   	   * 
   	   * A report parameter that extends a library parameter is looked up in the matching library,
   	   *  otherwise it is looked up in the report design.
   	   *  
       * @param engine
   	   * @param reportRunnable
   	   * @param reportDesignHandle
   	   * @param libraryDesignVOs   libraries the report may extend
   	   * @return reportDesignData (report parameters, datasets and metadata)
       * @throws ReportEngineException
   	   * @throws ReportDesignFileException
   	   */
     public HashMap <String,Map<String,?>> extractReportDesign(IReportEngine engine,
			  								   IReportRunnable reportRunnable, 
			  								   ReportDesignHandle reportDesignHandle,
			  								   List<LibraryDesignVO> libraryDesignVOs) throws ReportEngineException, ReportDesignFileException{

    	// Three fixed keys; the parameters depend on the dataset map, so datasets must be
    	// extracted first.
    	HashMap<String,Map<String,?>> reportDesignData = new HashMap<String,Map<String,?>>();
	    	
    	//get report metadata
	    HashMap<String,Object> metaData = this.extractReportMetadata(reportRunnable, reportDesignHandle);
	    	   
	    //get report datasets
	    HashMap<String,HashMap<String,Object>> datasets = this.extractReportDatasets(reportDesignHandle, libraryDesignVOs);
	    	        
	    //get report parameters
	    OrderedMap params = this.extractReportParameters(engine, reportRunnable, reportDesignHandle, datasets, libraryDesignVOs);
	    	        
	    reportDesignData.put("REPORT_DESIGNDATA_PARAMS", params);
	    reportDesignData.put("REPORT_DESIGNDATA_DATASETS", datasets);
	    reportDesignData.put("REPORT_DESIGNDATA_METADATA", metaData);
	    	        
	    return reportDesignData;
	    	   
}
 
	    	
	    	/**
	       * Setup report general information
	       * @param reportRunnable
	       * @param reportDesignHandle 
	       * @return metaData  (general report properties)
	       */
	    	public HashMap<String,Object> extractReportMetadata(IReportRunnable reportRunnable,
					   											ReportDesignHandle reportDesignHandle){
			
	    		HashMap<String,Object> metaData = new HashMap<String,Object>();
	    		 	           
	    		// report name 
	    		metaData.put("REPORT_NAME", reportRunnable.getReportName());
	    		
	    		// report display name 
	    		metaData.put("REPORT_DISPLAY_NAME", reportRunnable.getProperty("displayName"));
	    		
	    		// an option property that gives the user name (if any) who created this report	    		
	    		metaData.put("REPORT_CREATEDBY", reportRunnable.getProperty("createdBy"));
	    		
	    		// an option property that gives comments (if any) about this report
	    		metaData.put("REPORT_COMMENTS", reportRunnable.getProperty("comments"));
	    		
	    		// an option property that gives short description (if any) about this report
	    		metaData.put("REPORT_DESCRIPTION", reportRunnable.getProperty("description"));
	    		
	    		// an option property that gives the author (if any) of this report
	    		metaData.put("REPORT_AUTHOR", reportRunnable.getProperty("author"));
	    		
	    	    // an option property that gives the title (if any) of this report
	    	    metaData.put("REPORT_TITLE", reportRunnable.getProperty("title"));
	    		
	    		// display name key used for localization lookup (it is a modeling key)
	     		metaData.put("displayName", reportDesignHandle.getDisplayNameKey());
	     				
	     		// file name of the report design
	     		metaData.put("REPORT_FILENAME", reportDesignHandle.getFileName());
	     		
	    		// option to hide subordinates
	      		metaData.put("PlateauHideSubordinateOption", reportDesignHandle.getProperty("PlateauHideSubordinateOption"));
	      		
	    		return metaData;
	    		}
	  
	    	 
	    	/**
		       * Builds datasets used be report. 
		       * @param reportDesignHandle
		       * @param libraryDesignVOs	
		       * @return datasets	(datasets sql per report)
		       */
	    	public HashMap<String,HashMap<String,Object>> extractReportDatasets(ReportDesignHandle reportDesignHandle,
	    																		List<LibraryDesignVO> libraryDesignVOs) throws ReportDesignFileException
			{ 
				
	    		HashMap<String,HashMap<String,Object>> datasets = new HashMap<String,HashMap<String,Object>>();	
			
		  		//Returns the list of data sets defined in the design with handles.
				SlotHandle setSlot = reportDesignHandle.getDataSets();
		   				   
		  		List<?> list = setSlot.getContents();
		 	   
		   		this.debug("ExtractReportDatasets....Start:");
				
		  		for ( int i = 0; i < list.size( ); i++ )
		   		{
				   	
	  		    	if ( list.get( i ) instanceof OdaDataSetHandle )
	  		    	{
	  		    		
	  		    		//Handle of an ODA data set in the design tree
		  		    	OdaDataSetHandle setHandle = (OdaDataSetHandle)list.get( i );
		  		    	
		  		    	//Hashmap for every dataset
		  		    	HashMap<String,Object> datasetDetails = new HashMap<String,Object>();
		  		    													
		  		    	// Data set Name
		  		    	datasetDetails.put("PARAM_DATASET_NAME", setHandle.getName());
		  		    	//dataset extending a library dataset
		  		    	if( setHandle.getProperty("extends" ) != null ){
		  		    		String extentionName = (String) setHandle.getProperty("extends" );
		  		    		// Format is {library}.{dataset}, e.g. "Common.Division Hierarchy"
		  		    		// splits into "Common" and "Division Hierarchy"; a value with no '.'
		  		    		// throws.
		  		    		String libraryName = extentionName.substring(0,extentionName.indexOf('.'));
		  		    		//format of the string is {library file name}.{dataset name} e.g. Common.Division Hierarchy
		  		    		String datasetName = extentionName.substring(extentionName.indexOf('.')+1);
		  		    		
		  	  		    	// With no libraries, or none matching, an extending dataset is still
		  	  		    	// stored, but only with its name and no comments, custom XML or query.
		  	  		    	if(libraryDesignVOs!=null){
		  		    		//WE have to look for the dataset in the libraries
		  		    		for(LibraryDesignVO libraryDesignVO : libraryDesignVOs){
		  		    			
		  		    			String libraryVOName = libraryDesignVO.getName();
		  		    			
		  		    			if(libraryVOName.equalsIgnoreCase(libraryName)){
		  		    				//Library LibraryDesign XML 
		  		    				String libraryDesignXML = libraryDesignVO.getLibraryDesignXML();
		  		    				
		  		    				ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
		  		    				// A library handle is built from its XML for every extending
		  		    				// dataset, even when several datasets point to the same
		  		    				// library.
		  		    				LibraryHandle libraryHandle = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
		  		    				
	  		    		    		SlotHandle slotHandle = libraryHandle.getDataSets();
	  		    		    		List<?> librarySlotList = slotHandle.getContents();
	  		    		    		for ( int j = 0; j < librarySlotList.size( ); j++ ) {
	  		    		    			if ( librarySlotList.get( j ) instanceof OdaDataSetHandle ){
		  	  		    		    		    OdaDataSetHandle librarySetHandle = (OdaDataSetHandle)librarySlotList.get( j );
		  	  		    		    		    String libraryDatasetName = librarySetHandle.getName();
		  	  		    		    		    if(libraryDatasetName.equalsIgnoreCase(datasetName)){
		  	  		    	  		   			    // Data set CommentsName
			  	  		    		   	  		    datasetDetails.put("PARAM_DATASET_COMMENTS", librarySetHandle.getComments());
			  	  		    		   	  		    // Data set CustomXML
			  	  		    		   	  		    datasetDetails.put("PARAM_DATASET_CUSTOMXML", librarySetHandle.getCustomXml());
			  	  		    		   	  		    
			  	  		    		   	  		    // Data set query Name
			  	  		    		   	  		    datasetDetails.put("PARAM_DATASET_QUERY", librarySetHandle.getQueryText());
			  	  		    		   	  		    
		  	  		    		    			    // Only the first library dataset whose name matches,
		  	  		    		    			    // ignoring case, is used.
		  	  		    		    			    break;
	  		    		    		    			}
	  		    		    				}
	  		    		    			}		  		    				
		  		    			}			    			
	  		    			
		  		    		}		  		    		
		  	  		    	}
						}
						else
						{
	  		   			// Data set CommentsName
	  		   			datasetDetails.put("PARAM_DATASET_COMMENTS", setHandle.getComments());
	  		   	  		    
	  		   			// Data set CustomXML
	  		   	  		datasetDetails.put("PARAM_DATASET_CUSTOMXML", setHandle.getCustomXml());
	  		   	  		    
	  		   	  		// Data set query Name
	  		   	  		datasetDetails.put("PARAM_DATASET_QUERY", setHandle.getQueryText());
	  		   	  		   
						}
	  		    		    		
			  	  		this.debug("\tData Set Name: " + setHandle.getName());
		  		    	this.debug( "\tData Set Comments: " + datasetDetails.get("PARAM_DATASET_COMMENTS" ));
		  		    	this.debug( "\tData Set CustomXML: " + datasetDetails.get("PARAM_DATASET_CUSTOMXML" ));
		  	  		   
			  	   	  // Keyed by the exact dataset name; only ODA data sets are collected, other
			  	   	  // data set kinds are skipped.
			  	   	  datasets.put(setHandle.getName(), datasetDetails);	
			  		}
		  		    	   
		  		  }
			   
		  		   this.debug("ExtractReportDatasets....Finish:" );	
					
		  		  return datasets;
	    	}	
			  	   
			  		     
	    	
	    	/**
	    	 * Writes to standard output when the debug flag is on, otherwise to the class logger
	    	 * at debug level.
	    	 */
	    	public static void debug(String message) {
				if(debug){
					System.out.println(message);
				}else{
					logger.debug(message);
				}
				
			}
	    	  
	    	
	    	/**
	    	 * Copies comments, custom XML and query of the named dataset into the parameter values.
	    	 * @param datasetName
	    	 * @param datasetValues
	    	 * @param datasets
	    	 */
	    	private void extractReportDataset(String datasetName, HashMap<String,Object> datasetValues,
	    									  HashMap<String,HashMap<String,Object>> datasets){
	    		// The lookup ignores case, so it fails to match only when no name is equal apart
	    		// from case; the first match in the map's iteration order wins.
	    		for(Map.Entry<String,HashMap<String,Object>> entry : datasets.entrySet()){
	    			String name = entry.getKey();
	    			if(!name.equalsIgnoreCase(datasetName)){
	    				continue;
	    			}
	    			HashMap<String,Object> datasetDetails = datasets.get(name);
	    			datasetValues.put("PARAM_DATASET_COMMENTS", datasetDetails.get("PARAM_DATASET_COMMENTS"));
	    			datasetValues.put("PARAM_DATASET_CUSTOMXML", datasetDetails.get("PARAM_DATASET_CUSTOMXML"));
	    			datasetValues.put("PARAM_DATASET_QUERY", datasetDetails.get("PARAM_DATASET_QUERY"));
	    			break;
	    		}
	    	}
	  
		  	    
	    	/**
	    	 * For every current parameter, retrieve detailed info from reportDesignHandle data.xml 
	    	 * @param engine 
	    	 * @param reportRunnable
	    	 * @param reportDesignHandle			  		   						   
	    	 * @param datasets
	    	 * @param libraryDesignVOs	
	    	 * @return orderedmap parameters
	    	 * @throws ReportDesignFileException 		  		   				
	    	 */
	       public OrderedMap extractReportParameters(IReportEngine engine,
	                                                 IReportRunnable reportRunnable, 
	                                                 ReportDesignHandle reportDesignHandle,
	                                                 HashMap datasets,
	                                                 List<LibraryDesignVO> libraryDesignVOs) throws ReportEngineException, ReportDesignFileException {
		         
	       // LinkedMap keeps the engine's definition order, so group members appear in their
	       // group's position.
	       OrderedMap parms = new LinkedMap();
	    		
	    		//Create task to get the parameter definitions
	    		IGetParameterDefinitionTask task = engine.createGetParameterDefinitionTask(reportRunnable);
	    		try {
	    		
		    		//Get parameter definitions including groups
		    		Collection<IParameterDefnBase> params = task.getParameterDefns(true);
	    		
		    		// With no parameters the result is an empty map, never null.
		    		if (params.isEmpty()) {
		    			return parms;
		    		}
		    		Iterator<IParameterDefnBase> iter = params.iterator();
		    		while(iter.hasNext()) {
		    			IParameterDefnBase param = iter.next();
		    			if (param instanceof IParameterGroupDefn) {
		    				IParameterGroupDefn group = (IParameterGroupDefn)param;
		    				Iterator<IScalarParameterDefn> scalarIter = group.getContents().iterator();
		    				while(scalarIter.hasNext()) {
		    					IScalarParameterDefn scalar = scalarIter.next();
		    					// A parameter name met twice keeps its first position but takes the
		    					// later value.
		    					parms.put(scalar.getName(), extractReportParameter(task, scalar, reportRunnable, group, datasets, libraryDesignVOs));
		    				}
	    				
		    			}					
		    			else {					
		    				// Any definition that is not a group is assumed to be a scalar; another
		    				// kind would throw a ClassCastException.
		    				IScalarParameterDefn scalar = (IScalarParameterDefn)param;
		    				parms.put(scalar.getName(), extractReportParameter(task, scalar, reportRunnable, null, datasets, libraryDesignVOs));
		    			}
		    		}
	    		
		    		return parms;
	    		} finally {
	    			// The task is closed on every path, an early return or a failed parameter included.
	    			task.close();
	    		}
	    	}
	    
	    

	    	
	    	  private HashMap<String,Object> extractReportParameter(IGetParameterDefinitionTask task, 
		 		      												IScalarParameterDefn scalar, 
		 		      												IReportRunnable report, 
		 		      												IParameterGroupDefn group, 
		 		      												HashMap<String,HashMap<String,Object>> datasets,
		 		      												List<LibraryDesignVO> libraryDesignVOs) throws ReportEngineException, ReportDesignFileException{
			  		     
			  		 
		    	
	    	   // the list gets filled with parameter properties and finaly composed in a Map 
 		      HashMap<String,Object> parameter = new HashMap<String,Object>();
 			  
 		      ScalarParameterHandle parameterHandle = null;

		 	  // Get Parameter (Parameter scalar name) from Layout report Handle : Parameters
		 	  
              ReportElementHandle setHandle = scalar.getHandle();
		    		       		
              // A parameter carrying an "extends" property is resolved from its library; otherwise
              // it is found by name in the report's own design.
              if((setHandle.getProperty("extends" ) != null))
  		      {
  		    	
  		    	String extentionName = (String) setHandle.getProperty("extends" );
  		    	
  		    	//library name is the part before the first '.'
  		    	String libraryName = extentionName.substring(0,extentionName.indexOf('.'));

  		    	if(libraryDesignVOs!=null){
  		    		//We have to look for the parameter in the libraries
		    		for(LibraryDesignVO libraryDesignVO : libraryDesignVOs){
		    			
		    			String libraryVOName = libraryDesignVO.getName();
		    			
		    			// Library names are compared without regard to case; when several
		    			// libraries match, the last match overwrites parameterHandle, even with
		    			// null.
		    			if(libraryVOName.equalsIgnoreCase(libraryName)){
		    				//Library LibraryDesign XML 
		    				String libraryDesignXML = libraryDesignVO.getLibraryDesignXML();
		    				
		    				//With the LibraryDesign XML I have to create a Library Design Handle
		    				ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
		    				LibraryHandle libraryHandle = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
		    				

		  		    		// Parameter handle 
		  		    		SlotHandle slotHandle = libraryHandle.getParameters();
		  		    		
		  		    		//look for the Parameter in the handle
		  					parameterHandle = getParameterHandle(scalar, slotHandle);
		  					
		    			}			    			
		    			
		    		}
  		    	}
		    		
		    	// An extending parameter whose library is missing, or whose library lacks a
		    	// parameter of that name, stops the whole extraction with this exception.
		    	if(parameterHandle == null){
	  		    	throw new ReportEngineException("parameterHandle is null: task="+task+" scalar="+scalar+" report="+report);
	  		    }
  		    }else{
  		    	
             //Convert report rpt run time object to handle
 		     ReportDesignHandle reportHandle = (ReportDesignHandle)report.getDesignHandle();

 		     // Parameter handle 
  		     parameterHandle = (ScalarParameterHandle) reportHandle.findParameter(scalar.getName());  		     
  		
  		    }
 		       
 		    			   	
		 // Parameter groups
		 if(group == null) {
			 // Parameters outside any group are filed under the group name "Default".
			 parameter.put("PARAM_GROUP", "Default");
		 }
		 else {
			 parameter.put("PARAM_GROUP", group.getName());
		 }
		 
		 // User Custom Properties
		 parameter.put("PARAM_CUSTOM_USER_PROPERTIES", this.getUserProperties(parameterHandle));
		   			
		 // Parameter Name   
 		 parameter.put("PARAM_NAME", parameterHandle.getName());
 		  
 	     //Paramer  Help Text 
 		 parameter.put("PARAM_HELP_TEXT",  parameterHandle.getHelpText());
 		  
 		 //Parameter Display Name
 		 parameter.put("PARAM_DISPLAY_NAME",  parameterHandle.getDisplayName());
   		   		
 		 parameter.put("PARAM_DISPLAY_FORMAT",  parameterHandle.getPattern());
 		 
 		 // Parameter type
 	    parameter.put("PARAM_TYPE", parameterHandle.getParamType());
		
		// Comments 
			parameter.put("PARAM_COMMENTS", parameterHandle.getComments());
		
        // Custom Xml
			parameter.put("PARAM_CUSTOM_XML", parameterHandle.getCustomXml());
		
		// The raw "mustMatch" property is stored and may be null.
		parameter.put("PARAM_IS_LIST_BOX", parameterHandle.getProperty("mustMatch"));

 		   
 	   // Parameter Hidden
 	  	if(parameterHandle.isHidden()){
 	  		parameter.put("PARAM_HIDDEN", "Yes"); 
 	  	}else{
 	  		parameter.put("PARAM_HIDDEN", "No"); 
 	  	}
 	  	
 		   
 	   // Parameter Conceal Value
 	  	if(parameterHandle.isConcealValue()){
 	  		// The key keeps its spelling "PARAM_CONCEAL_ENTTRY"; code reading the map must use the
 	  		// same key.
 	  		parameter.put("PARAM_CONCEAL_ENTTRY", "Yes");
 	  	}else{
 	  		parameter.put("PARAM_CONCEAL_ENTTRY", "No");
 	  	}
 	  		 
 	   //Parameter Control Type 
 	  	if(parameterHandle.getControlType().equals("text-box")){	
 	  		parameter.put("PARAM_CONTROL_TYPE", "text-box");
 	  	 } else 
 	  	if(parameterHandle.getControlType().equals("list-box")){	 
 	  		parameter.put("PARAM_CONTROL_TYPE", "list-box");
 	  	 } else 
 	  	if(parameterHandle.getControlType().equals("radio-button")){	  
 	  		parameter.put("PARAM_CONTROL_TYPE", "radio-button");
 	  	 } else 
 	  	if(parameterHandle.getControlType().equals("check-box")){	 
 	  		parameter.put("PARAM_CONTROL_TYPE", "check-box");
 	  	 } else {
 	  		 	parameter.put("PARAM_CONTROL_TYPE", "text-box");
 	      }
 		   
 	  	 //Parameter Data Type 
  	  	if(parameterHandle.getDataType().equals("string")){
  	  		parameter.put("PARAM_DATA_TYPE", "string"); 	
  	  	} else 
   	  	if(parameterHandle.getDataType().equals("float")){
   	  		parameter.put("PARAM_DATA_TYPE", "float"); 	
   	  	} else 
    	  	if(parameterHandle.getDataType().equals("decimal")){
    	  		parameter.put("PARAM_DATA_TYPE", "decimal"); 	
    	  	} else 
    	  	if(parameterHandle.getDataType().equals("dateTime")){
    	  		// The stored value is lower case "datetime", unlike the model's "dateTime"; any
    	  		// unknown type is stored as "string".
    	  		parameter.put("PARAM_DATA_TYPE", "datetime"); 	
    	  	} else 
     	  if(parameterHandle.getDataType().equals("time")){
     		  parameter.put("PARAM_DATA_TYPE", "time");  	
    	  } else 
      	  if(parameterHandle.getDataType().equals("boolean")){
      		  parameter.put("PARAM_DATA_TYPE", "boolean");  
      	  } else
      	  if(parameterHandle.getDataType().equals("integer")){
      		  parameter.put("PARAM_DATA_TYPE", "integer");  
      	  } else
    	  if(parameterHandle.getDataType().equals("date")){
     		  parameter.put("PARAM_DATA_TYPE", "date");  	
    	  } else {
    		  parameter.put("PARAM_DATA_TYPE", "string");  
    	  }
      		  
  	 	 // default value as evaluated by the task
         parameter.put("PARAM_DEFAULT_VALUE", task.getDefaultValue(scalar));
         
         // Parameter Prompt Text 
  	     parameter.put("PARAM_PROMPT_TEXT", parameterHandle.getPromptText());   
   	   		  
  	     //Parameter ValueList
  	  	 if(!parameterHandle.getControlType().equals("text-box")){	 
  	  		
  	  	  if (parameterHandle.getContainer() instanceof  CascadingParameterGroupHandle) {
  	  			
  	  			// Repeats the outer test, so it is always true here; the block runs once for every
  	  			// cascading-group member whose control type is not text-box.
  	  			if (parameterHandle.getContainer() instanceof  CascadingParameterGroupHandle) {
  	  					
  	  					// default values of the preceding parameters in the cascading group
  	  					int index = parameterHandle.getContainerSlotHandle().findPosn(parameterHandle);
  	  					// Array length equals the parameter's position in its cascading group, so
  	  					// the first parameter (position 0) passes an empty key array and the third
  	  					// (position 2) passes the defaults of the first two.
  	  					Object keyValue[] = new Object[index];
  	  							
  	  					for(int i=0;i<index;i++){
  	  						ScalarParameterHandle handle = (ScalarParameterHandle)((CascadingParameterGroupHandle)parameterHandle.getContainer()).getParameters().get(i);
  	  						
  	  						keyValue[i] = handle.getDefaultValue();
  	  							
  	  					}
  	  			
  	  					String groupName = parameterHandle.getContainer().getName();
  	  							
  	  					// The group query is evaluated before the selection list is read, so the
  	  					// choices come from the query of the whole cascading group.
  	  					task.evaluateQuery(groupName);
  							
  	  					// Choices are filtered by the default values of the preceding parameters,
  	  					// not by values a user entered, so the list matches only the design-time
  	  					// defaults.
  	  					Collection<IParameterSelectionChoice> selectionList = task.getSelectionListForCascadingGroup(groupName, keyValue);
		  	  			    
  	  					Map<Object,Object> dynamicList = new LinkedHashMap<Object,Object>();

  	  			  	
  	  					Iterator<IParameterSelectionChoice> sl=selectionList.iterator();
		  	  				    
  	  					while(sl.hasNext()){

  	  						IParameterSelectionChoice choice = sl.next();
  	  						Object value=choice.getValue();		
  	  						Object label = choice.getLabel();
		  	  				
  	  						this.debug(label+"--"+value);
  	  						// The map is keyed by label, so two choices with the same label keep
  	  						// only the later value, while LinkedHashMap keeps the first-seen order
  	  						// of the labels.
  	  						dynamicList.put(label,value);
  	  					}
		  	  				    

  	  					parameter.put("PARAM_SELECTION_LIST", dynamicList); 
  	  					// Here the list type comes from the engine definition, turned into a
  	  					// string by concatenation, while the other branches use the design
  	  					// handle's value type.
  	  					parameter.put("PARAM_SELECTION_LIST_TYPE",scalar.getSelectionListType()+"");
  			  	}
  			  	
  	  		}
  			else if(parameterHandle.getValueType().equals("dynamic")){	 	
  	  			// Comments, custom XML and query of the bound dataset are copied into the
  	  			// parameter map itself, not into the selection list; nothing is copied when no
  	  			// dataset name matches.
  	  			this.extractReportDataset(parameterHandle.getDataSetName(),parameter,datasets);
  	  		  
  	  			Map<Object,Object> dynamicList = new LinkedHashMap<Object,Object>();
  				
  	  			dynamicList.put("PARAM_DATASET_EXPRESSION", parameterHandle.getValueExpr());
  	  			dynamicList.put("PARAM_DATASET_NAME", parameterHandle.getDataSetName());
  	  			dynamicList.put("PARAM_DATASET_LABEL_EXPRESSION", parameterHandle.getLabelExpr());
	    			    
  	  			// Selection list
  	  			parameter.put("PARAM_SELECTION_LIST", dynamicList); 
  					
  			  	// Selection list type 
  	  			parameter.put("PARAM_SELECTION_LIST_TYPE", parameterHandle.getValueType());
					    
  			} else if (!parameterHandle.getControlType().equals("check-box")){	

			  	// static selection choices
  					Map<Object,Object> dynamicList = new LinkedHashMap<Object,Object>();
  				
  					Iterator<SelectionChoiceHandle> sliter =  parameterHandle.choiceIterator();
  				
  					while(sliter.hasNext()){
  						SelectionChoiceHandle selectionItem = sliter.next();
  						String label = selectionItem.getLabel();
  						String labelKey = selectionItem.getLabelKey();
  						// A non-empty label key replaces the label, so the key is stored for later
  						// localization lookup; an empty or null key keeps the plain label.
  						if(labelKey!=null && labelKey.length()>0)
  						{
  							// use labelKey for localizing label
  							label = labelKey;    
  						}

  						// Typed as the engine types its own choices and the default, the way the
  						// preparer reads every selection list value.
  						Object value;
  						try {
  							value = EngineTask.convertParameterType(selectionItem.getValue(), parameterHandle.getDataType());
  						} catch (BirtException e) {
  							throw new ReportEngineException(e.getMessage(), e);
  						}
  						// Keyed by label as well, so static choices that share a label collapse to
  						// the last value.
  						dynamicList.put(label,value);
  					}
			  	
  					// Selection list
  				
  					parameter.put("PARAM_SELECTION_LIST", dynamicList);
  				
  					// Selection list type 
  					parameter.put("PARAM_SELECTION_LIST_TYPE", parameterHandle.getValueType());
  			}	else {
  				  	
		    			// when control is a check box
  				 Map<Object,Object> dynamicList = new LinkedHashMap<Object,Object>();
		    			
  				 // The cast assumes a check box parameter has a Boolean default; any other default
  				 // type throws a ClassCastException.
  				 Boolean checkboxDefaultValue = (Boolean)task.getDefaultValue(scalar);
		    			
  				 if(checkboxDefaultValue!=null){
  					 boolean selected = checkboxDefaultValue;
  					 if (!selected)	{
  						 dynamicList.put("PARAM_DEFAULT_VALUE", Boolean.FALSE);
  					 }
  					 else {
  						 dynamicList.put("PARAM_DEFAULT_VALUE", Boolean.TRUE);
  					 }
  				 }else{
  					 // A missing default counts as checked, so null and TRUE give the same result.
  					 dynamicList.put("PARAM_DEFAULT_VALUE", Boolean.TRUE);
  				 }
		    	
  				 parameter.put("PARAM_SELECTION_LIST", dynamicList);
	    	  		
  				 parameter.put("PARAM_SELECTION_LIST_TYPE", parameterHandle.getValueType());    	  			
  			}
  	   
 	  	}
 	  	
 	  	     this.debug("ExtractReportParameter...Start:" + scalar.getName());
 	  	
 		 	 Set<?> entries = parameter.entrySet();
 	 		 Iterator<?> entrie = entries.iterator();
 	 		
 	 		 while(entrie.hasNext()) {
 	 			   Map.Entry<?, ?> thisEntry = (Map.Entry<?, ?>) entrie.next();
 	 			   String name = (String)thisEntry.getKey();
 	 			   if(name.equals("PARAM_SELECTION_LIST")){
 	 				    // Every branch above stores a LinkedHashMap under this key, which is what
 	 				    // makes this cast hold.
 	 				    LinkedHashMap<?, ?> lHashmap = (LinkedHashMap)thisEntry.getValue();
 	 				    Set<?> selList = lHashmap.entrySet();
 	 				    Iterator<?> listiter = selList.iterator();

 	 				    while((listiter.hasNext())) {
			           
 	 				    	Map.Entry<?, ?> thisListEntry = (Map.Entry<?, ?>) listiter.next();
 	 				    	Object lbl = thisListEntry.getKey(); 
 	 				    	Object value = thisListEntry.getValue();
 	 					    this.debug("ExtractReportParameter...Selection List Entry= Key = "+lbl+" Value = "+value);
 	 					
 	 				   }
 	 			   }else{
 	 				   this.debug(name+ " = "+ parameter.get(name));
 	 			   }
         	}
 		    
 	 		this.debug("ExtractReportParameter...Finish:" + scalar.getName());
 	 		 			  
 	 		return parameter;
	  }
		
    
	 /**
	  * Get list of user properties defined in the report (parameter) design
	  * @param parameterHandle
	  * @return HashMap userProperties  
	  */
	  private Map<String,Object> getUserProperties(ScalarParameterHandle parameterHandle){
		
		  List<UserPropertyDefn> listUserProps =  parameterHandle.getUserProperties();
			
		  Map<String,Object> userProperties = new HashMap<String,Object>();
			
		  // An empty or null list gives an empty map; values are read from the parameter handle by
		  // each property's name.
		  if((listUserProps!=null)&&(listUserProps.size()>0)){
				Iterator<UserPropertyDefn> iter = listUserProps.iterator(); 
				
				while (iter.hasNext()){
					UserPropertyDefn prop = iter.next();
					String propName = prop.getName();
					Object value = parameterHandle.getProperty(prop.getName());
					userProperties.put(propName,value);
				}
				
				return userProperties;
	    } 
		  
		  return userProperties;	 
   }  
    
	    
	    /**
		  * Finds the library parameter with the scalar's name, also inside parameter groups.
		  * @param scalar
		  * @param slotHandle
		  * @return the parameter handle, or null if not found
		  */
	    private ScalarParameterHandle getParameterHandle(IScalarParameterDefn scalar,
	    		                                          SlotHandle slotHandle){
		    
		  ScalarParameterHandle parameterHandle = null;
		  
		  List<ReportElementHandle> librarySlotList = slotHandle.getContents();
		  
		  // The flag leaves the outer loop once a match inside a group is found; a top-level match
		  // returns at once.
		  boolean parameterFound = false;
			
		  for (ReportElementHandle libraryscalar : librarySlotList ) {
			  
			  if(libraryscalar instanceof ParameterGroupHandle){
					   //Is Parameter Group
					   // handle group separately.
				  	  ParameterGroupHandle group = (ParameterGroupHandle)libraryscalar;
					  SlotHandle mySlotHandle = group.getParameters();
					  List<ReportElementHandle> groupList = mySlotHandle.getContents();					  
					  for (ReportElementHandle groupScalar : groupList) {						  
						  // Names are compared exactly here, with case, unlike the library and
						  // dataset lookups; a group member with a null name would throw.
						  if (groupScalar.getName().equals(scalar.getName())) {
							  parameterHandle = (ScalarParameterHandle)groupScalar;
							  parameterFound = true;
							  break;								
						  }							  						 
					  }					  
				  }
				  else if(libraryscalar instanceof ScalarParameterHandle){
					  if(libraryscalar.getName().equals(scalar.getName())){						  
						  parameterHandle = (ScalarParameterHandle)libraryscalar;
						  return parameterHandle;
					  }
				 } 
			  if (parameterFound)
				  break;
			}
		  
		  // Null when no top-level or group parameter has the scalar's name.
		  return parameterHandle;
	 }	 

}
