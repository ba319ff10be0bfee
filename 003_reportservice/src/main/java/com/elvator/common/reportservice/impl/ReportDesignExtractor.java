/*
 * Turns a report design into plain maps for a designer view: report metadata, the design's ODA
 * datasets and every parameter. extractReportDesign drives the rest: it builds the dataset map
 * first, then hands it to extractReportParameters, which asks the engine for parameter definitions
 * and builds one map per scalar parameter through extractReportParameter. Elements that extend a
 * library element, written as library.element, are resolved by parsing the matching library XML
 * from the supplied list through ReportDesignEngine. Their dataset details and parameter handles
 * then come from the library instead of the design. All results sit under fixed string keys that
 * callers read back.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

/**
 * This is responsible for preparing the View/Value Object for the Report
 * Designer. This class extracts the Report Metadata, Parameters and Datasets
 * from the Design file and returns them back to the report service.
 */
public class ReportDesignExtractor {

	/**
	 * Every message passed to debug goes to this logger at debug level.
	 */
	private static final Logger logger = LoggerFactory
					.getLogger(ReportDesignExtractor.class);

	private static final int debug = 0;

	/**
	 *  Create an Extractor for the Report
	 */
	public ReportDesignExtractor() 
	{
	}

	/**
	 * Extract Report Design returns a map that contains all report
	 * design information including parameter metadata about each parameter,
	 * the datasets and the report metadata itself.
	 *
	 * @param engine the report engine.
	 * @param reportRunnable the report runnable.
	 * @param reportDesignHandle the report handle.
	 * @param libraryDesignVOs a list of libraries the report uses. 
	 * @return the report design data. 
	 * @throws ReportEngineException the report engine exception.
	 * @throws ReportDesignFileException .
	 */
	public HashMap<String, Map<String, ?>> extractReportDesign( 
					IReportEngine engine, 
					IReportRunnable reportRunnable, 
					ReportDesignHandle reportDesignHandle, 
					List<LibraryDesignVO> libraryDesignVOs) throws ReportEngineException,
					ReportDesignFileException {
		
		// The three sections go under fixed keys; a HashMap is enough because callers fetch them
		// by key, not by position.
		HashMap<String, Map<String,?>> reportDesignData = new HashMap<String, Map<String,?>>();
		Map<String, Object> metadata 	= extractReportMetadata(reportRunnable,reportDesignHandle );
		// Datasets must be extracted before parameters, because dynamic list parameters copy their
		// dataset comments, custom XML and query out of this map.
		HashMap<String, HashMap<String, Object >> datasets 	= extractReportDatasets(reportDesignHandle, libraryDesignVOs);
		reportDesignData.put("REPORT_DESIGNDATA_PARAMS", extractReportParameters(engine, reportRunnable, reportDesignHandle, datasets, libraryDesignVOs ) );
		reportDesignData.put("REPORT_DESIGNDATA_DATASETS", datasets);


		reportDesignData.put("REPORT_DESIGNDATA_METADATA", metadata);
	
		return reportDesignData;
	}


	/**
	 * Extract Report Metadata returns a Report data.
	 *
	 * @param reportRunnable the report runnable.
	 * @param reportDesignHandle the report handle.
	 * @return the report metadata
	 */
	public HashMap<String, Object> extractReportMetadata( 
					IReportRunnable reportRunnable,  
					ReportDesignHandle reportDesignHandle 
					) {
		// Values read through getProperty can be null when the design does not set them; they are
		// stored as they come.
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("REPORT_NAME" 			, reportRunnable.getReportName() );
		metadata.put("REPORT_DISPLAY_NAME" 	, reportRunnable.getProperty("displayName"));
		metadata.put("REPORT_CREATEDBY" 		, reportRunnable.getProperty("createdBy") );
		metadata.put("REPORT_COMMENTS" 		, reportRunnable.getProperty("comments") );
		metadata.put("REPORT_DESCRIPTION" 	, reportRunnable.getProperty("description") );
		metadata.put("REPORT_AUTHOR" 			, reportRunnable.getProperty("author") );
		metadata.put("REPORT_TITLE" 			, reportRunnable.getProperty("title") );
		// Under this key goes the display-name resource key of the design, not the resolved
		// display name held in REPORT_DISPLAY_NAME.
		metadata.put("displayName"     ,  reportDesignHandle.getDisplayNameKey() );
		metadata.put("REPORT_FILENAME" 		,  reportDesignHandle.getFileName() );
		metadata.put("PlateauHideSubordinateOption",  reportDesignHandle.getProperty("PlateauHideSubordinateOption") );
		return metadata;
	}



	/**
	 * Extract report datasets returns a list of datasets that the report uses and is stored into a HashMap.
	 *
	 * @param reportDesignHandle the report handle.
	 * @param libraryDesignVOs the libraries the report uses.
	 * @return the report datasets keyed by dataset name
	 * @throws ReportDesignFileException 
	 */
	public HashMap<String, HashMap<String, Object >> extractReportDatasets( 
					ReportDesignHandle reportDesignHandle, List<LibraryDesignVO> libraryDesignVOs
					) throws ReportDesignFileException
	{
		// Keyed by the dataset name as written in the design; each value holds PARAM_DATASET_NAME
		// and, when they can be resolved, comments, custom XML and query text.
		HashMap<String, HashMap<String, Object >> datasets = new HashMap<String, HashMap<String, Object >>();
		SlotHandle setSlot = reportDesignHandle.getDataSets();
		List<?> list = setSlot.getContents();
		debug( "ExtractReportDatasets....Start:");
		for ( int i = 0; i < list.size(); i++ ) 
		{
			// Only ODA datasets are described; other dataset kinds in the slot are skipped and
			// never appear in the result.
			if ( list.get( i ) instanceof OdaDataSetHandle )  
			{
				OdaDataSetHandle setHandle = (OdaDataSetHandle) list.get( i );
				HashMap<String, Object > datasetDetails = new HashMap<String, Object >();
				datasetDetails.put("PARAM_DATASET_NAME", setHandle.getName() );
				// A dataset that extends a library dataset takes its comments, custom XML and
				// query from the library copy, not from the design element.
				if(setHandle.getProperty("extends") != null) {
					String extentionName = (String) setHandle.getProperty("extends");
					// The extends value is split at its first dot, e.g. "common.Orders" gives
					// library "common" and dataset "Orders"; with "a.b.c" the dataset part stays
					// "b.c".
					String libraryName = extentionName.substring(0, extentionName.indexOf('.'));
					String datasetName = extentionName.substring(extentionName.indexOf('.')+1);
					// With no libraries supplied, or with no library whose name matches, the entry
					// holds only PARAM_DATASET_NAME.
					if(libraryDesignVOs != null) {
						for(LibraryDesignVO libraryDesignVO:libraryDesignVOs) {
							String libraryVOName = libraryDesignVO.getName();
							// Library names match without regard to case. Every matching library
							// in the list is parsed and searched, so a later match can overwrite
							// details found in an earlier one.
							if(libraryVOName.equalsIgnoreCase(libraryName)) {
								String libraryDesignXML = libraryDesignVO.getLibraryDesignXML();
								ReportDesignEngine reportDesignEngine  = ReportDesignEngine.getInstance();
								// The library XML is parsed on each match; nothing is cached here
								// between datasets.
								LibraryHandle libraryHandle  = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
								SlotHandle slotHandle = libraryHandle.getDataSets();
								List<?> librarySlotList = slotHandle.getContents();
								for ( int j = 0; j < librarySlotList.size(); j++ ) 
								{
									if ( librarySlotList.get( j ) instanceof OdaDataSetHandle )  
									{
										OdaDataSetHandle librarySetHandle = (OdaDataSetHandle) librarySlotList.get( j );
										String libraryDatasetName = librarySetHandle.getName();
										// The first library dataset whose name matches, ignoring
										// case, wins; the break leaves only this inner scan.
										if(libraryDatasetName.equalsIgnoreCase(datasetName)) {
											datasetDetails.put("PARAM_DATASET_COMMENTS", librarySetHandle.getComments() );
											datasetDetails.put("PARAM_DATASET_CUSTOMXML", librarySetHandle.getCustomXml() );
											datasetDetails.put("PARAM_DATASET_QUERY", librarySetHandle.getQueryText() );
											break;
										}
										
									}
								}
							}
						}
					}

				} else  {
					datasetDetails.put("PARAM_DATASET_COMMENTS", setHandle.getComments() );
					datasetDetails.put("PARAM_DATASET_CUSTOMXML", setHandle.getCustomXml() );
					datasetDetails.put("PARAM_DATASET_QUERY", setHandle.getQueryText() );
				}
				debug( "\tData Set Name: " + setHandle.getName() );
				debug( "\tData Set Comments: " + datasetDetails.get("PARAM_DATASET_COMMENTS" ) );
				debug( "\tData Set CustomXML: " + datasetDetails.get("PARAM_DATASET_CUSTOMXML") );
				// A second dataset with the same name would replace the earlier entry.
				datasets.put( setHandle.getName(), datasetDetails  );
			}
		}
		debug( "ExtractReportDatasets....Finish:");
		return datasets;
	}

	/**
	 * Logs out a debug message to the current Logger.
	 */
	public static void debug(String message) {
		logger.debug(message);
	}



	/**
	 * Copies comments, custom XML and query of the named dataset into the parameter map itself,
	 * matching the name without regard to case. If no dataset matches, the three keys are simply
	 * absent from the parameter map.
	 */
	private void extractReportDataset(
			String datasetName,
			HashMap<String, Object > datasetValues,
			HashMap<String,  HashMap<String, Object > > datasets
			) {
			for(Iterator<Map.Entry<String, HashMap<String, Object >>> it = datasets.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String, HashMap<String, Object > > entry = it.next();
				String name = entry.getKey();
				// A case-insensitive compare needs a scan of every entry, since the HashMap lookup
				// by key would be case-sensitive.
				if(name.equalsIgnoreCase(datasetName)) {
					 HashMap<String, Object > datasetDetails = datasets.get(name);
					 datasetValues.put("PARAM_DATASET_COMMENTS", datasetDetails.get("PARAM_DATASET_COMMENTS") );
					 datasetValues.put("PARAM_DATASET_CUSTOMXML", datasetDetails.get("PARAM_DATASET_CUSTOMXML") );
					 datasetValues.put("PARAM_DATASET_QUERY", datasetDetails.get("PARAM_DATASET_QUERY") );
					 break;
				}
			}
	}

	/**
	 * Extracts Report Parameters into HashMap's for later output.
	 *
	 * @param engine the Report Engine
	 * @param reportRunnable the report runnable.
	 * @param reportDesignHandle  the report handle.
	 * @param datasets datasets
	 * @param libraryDesignVOs the libraries the report uses.
	 * @return an ordered map containing the parameters.
	 * @throws ReportEngineException the report engine exception.
	 * @throws ReportDesignFileException
	 */
	public OrderedMap extractReportParameters( 
					IReportEngine engine, 
					IReportRunnable reportRunnable, 
					ReportDesignHandle reportDesignHandle ,
					@SuppressWarnings("rawtypes") HashMap datasets,
					List<LibraryDesignVO> libraryDesignVOs
					) throws ReportEngineException, ReportDesignFileException 
					{

		// A LinkedMap keeps parameters in the order the engine returns their definitions, so
		// callers can show them in design order.
		OrderedMap paramDetails = new LinkedMap();
		// The task is needed both here and inside extractReportParameter, which reads defaults and
		// cascading selection lists from it, so it stays open until every parameter is done.
		IGetParameterDefinitionTask task = engine.createGetParameterDefinitionTask( reportRunnable );
		try
		{

			// With true, groups come back as group definitions whose contents are iterated below;
			// every entry that is not a group is treated as a scalar.
			Collection<IParameterDefnBase> params = task.getParameterDefns( true );
			if ( params.isEmpty( ) ) 
			{
				return paramDetails;
			} 
			else 
			{
				Iterator<IParameterDefnBase> iter = params.iterator( );
				while ( iter.hasNext() ) {

					IParameterDefnBase param = iter.next( );
					// Groups are flattened: each member scalar becomes its own entry and records
					// the group name under PARAM_GROUP.
					if ( param instanceof IParameterGroupDefn ) 
					{
						IParameterGroupDefn group = (IParameterGroupDefn) param;
						Iterator<IScalarParameterDefn> scalarIter = group.getContents().iterator();
						while ( scalarIter.hasNext() ) {
							IScalarParameterDefn scalar = scalarIter.next();
							paramDetails.put( scalar.getName(), extractReportParameter(task, scalar, reportRunnable, group,  datasets, libraryDesignVOs ) );
						}
					} 
					else 
					{
					
						IScalarParameterDefn scalar = (IScalarParameterDefn) param;
						// A null group makes the parameter report its group as "Default".
						paramDetails.put(scalar.getName(), extractReportParameter(task, scalar, reportRunnable, null,  datasets, libraryDesignVOs ));

					}

				}
			}
		}
		finally
		{
			// The task is closed on every path, an early return or a failed parameter included.
			task.close();
		}
	return paramDetails;
	}

	/**
	 * Extract Report Parameter information from an individual Report
	 * Parameter.
	 *
	 * @param task the parameter definition task.
	 * @param scalar the scalar defintion.
	 * @param report the report runnable.
	 * @param group the group containing the parameter, or null.
	 * @param datasets the report datasets.
	 * @param libraryDesignVOs the libraries the report uses.
	 * @return the parameter metedata.
	 * @throws ReportEngineException the report engine exception.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap<String, Object> extractReportParameter(
					IGetParameterDefinitionTask task, 
					IScalarParameterDefn scalar, 
					IReportRunnable report, 
					IParameterGroupDefn group,
					HashMap<String,  HashMap<String, Object > > datasets, 
					List<LibraryDesignVO> libraryDesignVOs) throws ReportEngineException, ReportDesignFileException 
	{
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		ScalarParameterHandle parameterHandle = null;
		
		// A parameter extending a library parameter is described from the library handle;
		// otherwise the handle is found in the design by name.
		ReportElementHandle setHandle = scalar.getHandle();
		if(setHandle.getProperty("extends") != null) {
			String extentionName = (String) setHandle.getProperty("extends");
			// Only the part before the first dot is needed here; the parameter itself is looked up
			// by the scalar's own name.
			String libraryName = extentionName.substring(0, extentionName.indexOf('.'));
			if(libraryDesignVOs != null) {
				for(LibraryDesignVO libraryDesignVO:libraryDesignVOs) {
					String libraryVOName = libraryDesignVO.getName();
					// Every matching library is searched and the handle from the last one is kept,
					// even when that search finds nothing.
					if(libraryVOName.equalsIgnoreCase(libraryName)) {
						String libraryDesignXML = libraryDesignVO.getLibraryDesignXML();
						ReportDesignEngine reportDesignEngine  = ReportDesignEngine.getInstance();
						LibraryHandle libraryHandle  = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
						SlotHandle slotHandle = libraryHandle.getParameters();
						parameterHandle = getParameterHandle( scalar, slotHandle );
					}
				}
			}
			// Fails when the parameter extends a library element but no matching library parameter
			// was found, including when no libraries were supplied.
			if(parameterHandle == null) throw new ReportEngineException("parameterHandle is null: task=" + task + " scalar=" + scalar + " report=" + report);
		} else {
			final ReportDesignHandle reportHandle = (ReportDesignHandle) report.getDesignHandle();
			parameterHandle = (ScalarParameterHandle) reportHandle.findParameter(scalar.getName());
		}
		if (group == null) {
			parameter.put("PARAM_GROUP", "Default");
		} else {
			parameter.put("PARAM_GROUP", group.getName());
		}

		// Handle values are copied as returned; getters the design leaves unset can yield null.
		parameter.put("PARAM_CUSTOM_USER_PROPERTIES", getUserProperties(parameterHandle) );
		parameter.put("PARAM_NAME", parameterHandle.getName() );
		parameter.put("PARAM_HELP_TEXT", parameterHandle.getHelpText() );
		parameter.put("PARAM_DISPLAY_NAME", parameterHandle.getDisplayName() );
		parameter.put("PARAM_DISPLAY_FORMAT", parameterHandle.getPattern() );
		parameter.put("PARAM_TYPE", parameterHandle.getParamType() );
		parameter.put("PARAM_COMMENTS", parameterHandle.getComments() );
		parameter.put("PARAM_CUSTOM_XML", parameterHandle.getCustomXml() );
		parameter.put("PARAM_IS_LIST_BOX", parameterHandle.getProperty("mustMatch") );
		if(parameterHandle.isHidden())
			parameter.put("PARAM_HIDDEN", "Yes" );
		else 
			parameter.put("PARAM_HIDDEN", "No" );
		if(parameterHandle.isConcealValue())
			parameter.put("PARAM_CONCEAL_ENTTRY", "Yes" );
		else 
			parameter.put("PARAM_CONCEAL_ENTTRY", "No" );
		// Known control types are copied through; any other value is reported as text-box.
		if(parameterHandle.getControlType().equals( "text-box" ))
			parameter.put("PARAM_CONTROL_TYPE", "text-box" );
		else if(parameterHandle.getControlType().equals( "list-box" ))
			parameter.put("PARAM_CONTROL_TYPE", "list-box" );
		else if(parameterHandle.getControlType().equals( "radio-button" ))
			parameter.put("PARAM_CONTROL_TYPE", "radio-button" );
		else if(parameterHandle.getControlType().equals( "check-box" ))
			parameter.put("PARAM_CONTROL_TYPE", "check-box" );
		else 		
			parameter.put("PARAM_CONTROL_TYPE", "text-box" );

		
		// Known data types are copied through, with dateTime lowered to "datetime"; any unknown
		// type is reported as string.
		if(parameterHandle.getDataType().equals(  "string" ))
			parameter.put("PARAM_DATA_TYPE", "string" );
		else if(parameterHandle.getDataType().equals(  "float"  ))
			parameter.put("PARAM_DATA_TYPE", "float" );
		else if(parameterHandle.getDataType().equals(  "decimal" ))
			parameter.put("PARAM_DATA_TYPE", "decimal" );
		else if(parameterHandle.getDataType().equals(  "dateTime" ))
			parameter.put("PARAM_DATA_TYPE", "datetime" );
		else if(parameterHandle.getDataType().equals(  "time"  ))
			parameter.put("PARAM_DATA_TYPE", "time" );
		else if(parameterHandle.getDataType().equals(  "boolean" ))
			parameter.put("PARAM_DATA_TYPE", "boolean" );
		else if(parameterHandle.getDataType().equals(  "integer"   ))
			parameter.put("PARAM_DATA_TYPE", "integer" );
		else if(parameterHandle.getDataType().equals(  "date"  ))
			parameter.put("PARAM_DATA_TYPE", "date" );
		else 	
			parameter.put("PARAM_DATA_TYPE", "string" );

		// The default here is the value the engine evaluates for the scalar, unlike the cascading
		// keys below, which use the handle's design defaults.
		parameter.put("PARAM_DEFAULT_VALUE", task.getDefaultValue( scalar ) );
		parameter.put("PARAM_PROMPT_TEXT", parameterHandle.getPromptText() );
		// The test uses the raw control type, so a control type reported as text-box above through
		// the fallback still enters this branch and gets a selection list.
		if(!parameterHandle.getControlType().equals( "text-box" ) ) {
			if(parameterHandle.getContainer() instanceof CascadingParameterGroupHandle ) {
				Collection<IParameterSelectionChoice> sList = new ArrayList<IParameterSelectionChoice>();
				if( parameterHandle.getContainer() instanceof CascadingParameterGroupHandle) {
					
					// The position of this parameter in its cascading group tells how many earlier
					// parameters feed its query. E.g. the third parameter has index 2, so keyValue
					// holds the design defaults of the first two parameters.
					int index = parameterHandle.getContainerSlotHandle().findPosn(parameterHandle);
					Object[] keyValue= new Object[index];
					for(int i=0;i<index;i++) {
						final ScalarParameterHandle handle = (ScalarParameterHandle)((CascadingParameterGroupHandle)parameterHandle.getContainer()).getParameters().get(i);
						keyValue[i] = handle.getDefaultValue();
					}

			        String groupName = ((CascadingParameterGroupHandle)parameterHandle.getContainer()).getName();
					// The group query is evaluated before its selection list is requested with the
					// key values of the earlier parameters.
					task.evaluateQuery(groupName);
			        sList = task.getSelectionListForCascadingGroup(groupName, keyValue);
			        Map<Object, Object> dynamicList = new LinkedHashMap<Object, Object>();
					for(Iterator<IParameterSelectionChoice> sl = sList.iterator(); sl.hasNext(); )
					{
						final IParameterSelectionChoice sI = sl.next();
						Object value = sI.getValue();
						Object tLabel = sI.getLabel();
						debug( tLabel + "--" + value);
						// Entries map label to value; if two choices share a label, the later
						// value replaces the earlier one at the first position.
						dynamicList.put( tLabel, value);
					}
					parameter.put("PARAM_SELECTION_LIST", dynamicList );
					// Concatenating with an empty string stores the selection list type as a
					// string, like the value type the other branches store.
					parameter.put("PARAM_SELECTION_LIST_TYPE", scalar.getSelectionListType() + "" );
		

				}
			} else
			if(parameterHandle.getValueType().equals( "dynamic" )) {
				// For dynamic lists the dataset details go on the parameter map itself, while the
				// selection list describes the value and label expressions rather than concrete
				// values.
				extractReportDataset( parameterHandle.getDataSetName(),parameter,datasets );
				Map<Object, Object> dynamicList = new LinkedHashMap<Object, Object>();
				dynamicList.put("PARAM_DATASET_EXPRESSION", parameterHandle.getValueExpr() );
				dynamicList.put("PARAM_DATASET_NAME",  parameterHandle.getDataSetName()  );
				dynamicList.put("PARAM_DATASET_LABEL_EXPRESSION",  parameterHandle.getLabelExpr() );
				
				
				parameter.put("PARAM_SELECTION_LIST", dynamicList );
				parameter.put("PARAM_SELECTION_LIST_TYPE", parameterHandle.getValueType() );
				
			} else if(parameterHandle.getControlType().equals( "check-box" ))  {
				
				Map<Object, Object> dynamicList = new LinkedHashMap<Object, Object>();
				// A check box carries only its default, with a missing default treated as true,
				// e.g. a null default stores TRUE and an evaluated false stores FALSE.
				Boolean checkboxDefaultValue = (Boolean)task.getDefaultValue(scalar);
				if(checkboxDefaultValue != null) {
					if(!checkboxDefaultValue) {
						dynamicList.put("PARAM_DEFAULT_VALUE", Boolean.FALSE);
					} else  
						dynamicList.put("PARAM_DEFAULT_VALUE", Boolean.TRUE);
	
				} else  dynamicList.put("PARAM_DEFAULT_VALUE", Boolean.TRUE);
				parameter.put("PARAM_SELECTION_LIST", dynamicList );
				parameter.put("PARAM_SELECTION_LIST_TYPE", parameterHandle.getValueType() );
			} else {
				
				Map<Object, Object> dynamicList = new LinkedHashMap<Object, Object>();
				// Static choices come from the design or library handle; a non-empty label key
				// replaces the plain label as the map key.
				final Iterator<SelectionChoiceHandle> sliter = parameterHandle.choiceIterator();
				while ( sliter.hasNext() ) 
				{
					SelectionChoiceHandle selectionItem = sliter.next();
					String label = selectionItem.getLabel();
					String labelKey = selectionItem.getLabelKey();
					if(labelKey != null && labelKey.length() > 0 )
						label = labelKey;
					// Typed as the engine types its own choices and the default, the way the
					// preparer reads every selection list value.
					Object value;
					try {
						value = EngineTask.convertParameterType( selectionItem.getValue(), parameterHandle.getDataType() );
					} catch(BirtException e) {
						// A conversion failure on any choice aborts the whole parameter with the
						// engine message and cause kept.
						throw new ReportEngineException( e.getMessage(), e );
					}
					dynamicList.put( label, value );
				}
				parameter.put("PARAM_SELECTION_LIST", dynamicList );
				parameter.put("PARAM_SELECTION_LIST_TYPE", parameterHandle.getValueType() );
				
			}
		}
		
		debug( "ExtractReportParameter...Start:" + scalar.getName());
		// Only logs the finished map; the cast below holds because every branch stores its
		// selection list as a LinkedHashMap.
		for(Iterator<Map.Entry<String, Object>> it = parameter.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, ?> entry = it.next();
			String name = entry.getKey();
			if(name.equals( "PARAM_SELECTION_LIST" )) {
				LinkedHashMap<?, ?> selList = (LinkedHashMap<?, ?>)entry.getValue();
				for(Iterator<?> it2 = selList.entrySet().iterator(); it2.hasNext(); ) {
					Map.Entry<?, ?> entry2 = (Map.Entry<?, ?>) it2.next();
					Object lbl = entry2.getKey();
					Object value = entry2.getValue();
					debug( "ExtractReportParameter...Selection List Entry= Key = " + lbl + " Value = " + value);
				}
			} else {
				debug( name + " = " + parameter.get(name) );
			}
		}
		debug( "ExtractReportParameter...Finish:" + scalar.getName());
		return parameter;
	}
	@SuppressWarnings("unchecked")
	private Map<String, Object> getUserProperties(
					ScalarParameterHandle parameterHandle) {
		// Each user property value is read back from the handle by its name; with no user
		// properties the map is empty, never null.
		List<UserPropertyDefn> listUserProps = parameterHandle.getUserProperties();
		Map<String, Object> userProperties = new HashMap<String, Object>();
		if(listUserProps != null && listUserProps.size() > 0 ) {
			for(Iterator<UserPropertyDefn> iter = listUserProps.iterator(); iter.hasNext(); ) {
				UserPropertyDefn prop = iter.next();
				userProperties.put(prop.getName(), parameterHandle.getProperty(prop.getName()));
			}
		}
		return userProperties;
	}

/**
 * Finds the library parameter handle with the scalar's name, searching
 * top-level parameters and the contents of parameter groups.
 *
 * @param scalar the scalar definition to look up
 * @param slotHandle the library parameter slot
 * @return the matching parameter handle, or null if none is found
 */
	private ScalarParameterHandle getParameterHandle(
					IScalarParameterDefn scalar, SlotHandle slotHandle) {
		// Returns the first parameter in slot order whose name equals the scalar's name, comparing
		// case-sensitively, unlike the library names matched by the caller.
		ScalarParameterHandle parameterHandle = null;
		List<ReportElementHandle> librarySlotList = slotHandle.getContents();
		boolean parameterFound = false;
		// Members of parameter groups are searched along with top-level scalars; other element
		// kinds are ignored.
		for ( ReportElementHandle libraryscalar : librarySlotList ) 
		{
			if ( libraryscalar instanceof ParameterGroupHandle )  
			{
				SlotHandle mySlotHandle = ((ParameterGroupHandle)libraryscalar).getParameters();
				List<ReportElementHandle> groupList = mySlotHandle.getContents();
				for(Iterator<ReportElementHandle> groupIter = groupList.iterator(); groupIter.hasNext(); ) {
					ReportElementHandle groupScalar = groupIter.next();
					if(groupScalar.getName().equals(scalar.getName())) {
						parameterHandle = (ScalarParameterHandle)groupScalar;
						// The flag carries the match out of the inner group loop so the outer loop
						// stops too; a top-level match breaks the outer loop directly.
						parameterFound = true;
						break;
					}
				}
			} 
			else
			{
				if ( libraryscalar instanceof ScalarParameterHandle )  
				{
					String libraryparmname = libraryscalar.getName();
					if(libraryparmname.equals(scalar.getName())){
						parameterHandle = (ScalarParameterHandle)libraryscalar;
						break;
					}
				}
			}
			if(parameterFound) break;
		}
		
		// Null when no parameter with that name exists in the slot.
		return parameterHandle;
	}


}
