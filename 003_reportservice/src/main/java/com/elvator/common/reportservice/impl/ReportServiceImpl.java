/*
 * Opens report designs and libraries held as XML strings through ReportDesignEngine, edits their
 * ODA data sources and datasets with the BIRT model API, and serializes the result back to a
 * string using Constants.ENCODING. Callers use it to point data sources at a JNDI name and drop
 * direct connection settings, to copy library datasets into a report and bind SQL parameters, to
 * blank connection details, to detect XML data sources and to run reports through ReportRunner.
 * Each method opens its own handle and closes it before returning. A handle is closed in the try
 * block and then nulled, so the finally block's cleanup only acts when an exception left the
 * handle open.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;
import com.elvator.common.persistence.api.ParameterizedSqlVOX;
import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportService;
import com.elvator.common.reportservice.api.ReportServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSetParameterHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.OdaDataSetParameter;

/**
 * This class encapsulate the ReportService Interface and
 * provide implementation methods.
 * 
 *
 */
public class ReportServiceImpl implements ReportService {	
	/**
	 * Shared static logger; the public static debug method writes through it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

	/**
	 * Closes a design handle, ignoring any close failure so that an exception already leaving the
	 * caller's try block is the one that propagates. It always returns null, so callers write
	 * handle = cleanup(handle) and null input is a no-op.
	 */
	protected ReportDesignHandle cleanupReportDesignHandle(ReportDesignHandle reportDesignHandle) {
		if (reportDesignHandle != null) {
			try{
				reportDesignHandle.close();
			} catch (Exception e) {
				//This is cleanup, throw the original exception.
			} 
		}
		
		return null;
	}
	
	/**
	 * Library counterpart of cleanupReportDesignHandle: it swallows close failures and always
	 * returns null so the caller's variable can be reset in one statement.
	 */
	protected LibraryHandle cleanupLibraryHandle(LibraryHandle libraryHandle) {
		if (libraryHandle != null) {
			try{
				libraryHandle.close();
			} catch (Exception e) {
				//This is cleanup, throw the original exception.
			} 
		}
		
		return null;
	}
	
	/**
	 * Builds a ReportDesignVO by running the design through three helpers in order: the runnable
	 * gives the report name, that name opens a design handle, the extractor turns runnable, handle
	 * and libraries into a map, and the preparer fills the VO from that map. A failure while
	 * getting the runnable propagates before any handle is opened.
	 */
	@Override
	public ReportDesignVO getReportDesignVO(String reportDesignXML, List<LibraryDesignVO> libraryDesignVOs)
			throws ReportEngineException, ReportDesignFileException {
        ReportEngine reportEngine=ReportEngine.getInstance();
		IReportEngine iReportEngine=reportEngine.getIReportEngine();
		ReportDesignVO reportDesignVO=new ReportDesignVO();
		ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
		ReportDesignExtractor designExtractor=new ReportDesignExtractor();
		ReportDesignVOPreparer designVOPreparer=new ReportDesignVOPreparer();
		String reportName=null;
		// The runnable is obtained first because its report name is needed to open the design
		// handle below.
		IReportRunnable reportRunnable = reportEngine.getReportRunnableHandle(iReportEngine,reportDesignXML);
		reportName=reportRunnable.getReportName();
		
		ReportDesignHandle reportDesignHandle = null;
		try{
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName,reportDesignXML);
			// The extractor receives the libraries as well, so content that the report takes from
			// libraries can appear in the map.
			HashMap<String, ?> reportDesignData=designExtractor.extractReportDesign(iReportEngine,reportRunnable,reportDesignHandle, libraryDesignVOs);
			reportDesignVO=designVOPreparer.prepareReportDesignVO(reportDesignData,reportDesignVO);
	
			// Closing and nulling here on success leaves nothing for the finally block to close.
			reportDesignHandle.close();
			reportDesignHandle = null;
		} finally {
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}
		
		return reportDesignVO;
	}
	
	

	
	/**
	 * Returns true if any ODA data source, in any given library or in the report itself, has the
	 * XML ODA extension ID. Libraries are scanned first, then the report. A null library list or a
	 * null report XML skips that part, so two nulls give false.
	 */
	@Override
	public Boolean isReportUsesXMLDatasource(String reportDesignXML, List<LibraryDesignVO> libraryDesignVOs) 
			throws ReportDesignFileException {
		 // Once set to true the flag is never reset; later sources can only confirm it.
		 boolean isReportUsesXMLDatasource = false;
		 ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
		 try { 
		     Iterator<PropertyHandle> propIter;
		     if(libraryDesignVOs != null){
			     for (LibraryDesignVO libraryDesignVO : libraryDesignVOs) {
			     	String libraryName=libraryDesignVO.getName();
			     	String libraryDesignXML=libraryDesignVO.getLibraryDesignXML();
			     	
			     	LibraryHandle libraryHandle = null;
			    	try{
					    libraryHandle=reportDesignEngine.getReportLibraryDesignHandle(libraryName,libraryDesignXML);
					    
					    // Only the data-source slot is examined; non-ODA entries in it are skipped
					    // by the instanceof test.
					    SlotHandle datasources=libraryHandle.getDataSources();
					    List<?> list=datasources.getContents();
					    
					    // There is no early exit from this loop, so every data source of every
					    // library is still opened and scanned after a match.
					    for(int i=0;i<list.size();i++){
					    	if(list.get(i) instanceof OdaDataSourceHandle){
					    		OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle) list.get(i);
					    		propIter = odaSrcHdl.getPropertyIterator();
					    		while(propIter.hasNext()){
					    			PropertyHandle propHdl = propIter.next();
					    			// Property names are matched exactly for extensionID but
					    			// case-insensitively for FILELIST.
					    			if(propHdl.getPropertyDefn().getName().equals("extensionID")){
					    				if(propHdl.getStringValue().equals("org.eclipse.datatools.enablement.oda.xml")){
					    					isReportUsesXMLDatasource = true;
					    					// This break leaves only the property loop for the
					    					// current data source; the outer loops continue.
					    					break;
					    				}
					    			} else if(propHdl.getPropertyDefn().getName().equalsIgnoreCase("FILELIST")) {
					    				// FILELIST is cleared only on this in-memory handle;
					    				// nothing here serializes it back into the library XML.
					    				propHdl.setStringValue(null);
							    	}
					    		}
					    	}
					    }
					    
					    libraryHandle.close();
					    libraryHandle = null;
				    } finally {
				    	libraryHandle = cleanupLibraryHandle(libraryHandle);
				    }	
			     }				     
		     }
		     // The report XML is parsed under a fixed name because only its data sources are read
		     // here.
		     if(reportDesignXML != null){
				String reportName = "dummyReportName";
				
				ReportDesignHandle reportDesignHandle = null;
				try{
					reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName,reportDesignXML);
					SlotHandle datasources=reportDesignHandle.getDataSources();
					List<?> list=datasources.getContents();
					debug("isReportUsesXMLDatasource for Report Start.....");
					for(int i=0;i<list.size();i++){
						if(list.get(i) instanceof OdaDataSourceHandle){
							OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle) list.get(i);
							propIter = odaSrcHdl.getPropertyIterator();
				    		while(propIter.hasNext()){
				    			PropertyHandle propHdl = propIter.next();
				    			if(propHdl.getPropertyDefn().getName().equals("extensionID")){
				    				if(propHdl.getStringValue().equals("org.eclipse.datatools.enablement.oda.xml")){
				    					isReportUsesXMLDatasource = true;
				    					break;
				    				}
				    			} else if(propHdl.getPropertyDefn().getName().equalsIgnoreCase("FILELIST")) {
				    				propHdl.setStringValue(null);
						    	}
				    		}
					    
						}
					}
					
					reportDesignHandle.close();
					reportDesignHandle = null;
				} finally {
					reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
				}
			}
		} catch(SemanticException se) {
			// A SemanticException is logged and swallowed, so the method returns whatever the scan
			// found before the failure instead of throwing.
			debug("isReportUsesXMLDatasource Semantic Exception....");
		}
		
		return isReportUsesXMLDatasource;
	}
	
	/**
	 * Deprecated overload that uses the configured JNDI data source name from the engine config
	 * and delegates to the three-argument runReport.
	 */
	@Override
	@Deprecated
	public void runReport(ReportRunVO reportRunVO, OutputStream out)
			throws ReportEngineException, CustomReportTimeoutException {
		
		String dataSource = ReportEngine.getInstance().getReportEngineConfig().getJndiPlateauDataSource();
		runReport(reportRunVO, out, dataSource);

	}
	
	/**
	 * Rewrites the design so its ODA data sources use the given JNDI name, then hands the
	 * resulting XML, the parameters, the output format and the stream to a new ReportRunner.
	 * Design-file errors are rethrown as ReportEngineException so callers see one exception type.
	 */
	@Override
	public void runReport(ReportRunVO reportRunVO, OutputStream out, String dataSource)
			throws ReportEngineException, CustomReportTimeoutException {
		        
		String reportName = reportRunVO.getReportName();
		String reportDesignXML = reportRunVO.getReportDesign();
		
		try {			
			// The rewritten XML replaces the one from the VO only for this run; the ReportRunVO
			// itself still holds the original design.
			reportDesignXML = addJNDIDataSourceForReportDataSource(reportName, reportDesignXML, dataSource);
		} catch (ReportDesignFileException rdfe) {
			throw new ReportEngineException(rdfe.getMessage(), rdfe);
		}
		
		// A new ReportRunner is used per call, so runner state is never shared between runs.
		ReportRunner reportRunner = new ReportRunner();
		// "ReportFormatID" must hold a String.
		Map<String,Object> params = reportRunVO.getReportParams();
		
		/*Set FormatID , Stream and Report Parameters to RunTask.*/
		reportRunner.setOutputFormat((String)params.get("ReportFormatID"));
		// The whole parameter map, including the ReportFormatID entry, is passed on as the report
		// parameters.
		reportRunner.setParams(params);
		reportRunner.setOutputStream(out);
		reportRunner.setReportRunVO(reportRunVO);
		
		ReportEngine reportEngine = ReportEngine.getInstance();
		// Runs on the ReportEngine singleton; output goes to the caller's stream, which this
		// method does not close.
		reportRunner.runReport(reportEngine, reportDesignXML);
		
	}
	
	/**
	 * Logs a debug message.
	 * @param message The message to be logged
	 */
	public static void debug(String message) {
		logger.debug(message);
	}
	
	/**
	 * Produces a design ready to run. It adds the locale resource bundle, replaces datasets that
	 * extend library datasets with copies from the libraries, points data sources at the
	 * configured JNDI name, then gives each named dataset new SQL and bound input parameters. The
	 * order matters: library copies must already be in the report for findDataSet to locate them
	 * when their SQL is set. SemanticException and IOException become ReportDesignFileException.
	 */
	@Override
	public String getProcessedReportDesign(String reportName, String reportDesignXML, String localeID, List<LibraryDesignVO> libraryDesignVOs, ReportDatasetVO[] datasetVOs) 
			throws ReportDesignFileException {
	
		String processedDesignXML;
		ReportDesignHandle reportDesignHandle = null;
		
		try{
			
			ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName, reportDesignXML);
			
			// Include locale specific resource.
			String resourceBundleName = "ApplicationResources_" + localeID;
			// The bundle name is the prefix plus the locale ID, e.g. localeID "en_US" gives
			// "ApplicationResources_en_US".
			reportDesignHandle.setIncludeResource(resourceBundleName);
			
			/*Add library datasets to report.*/
			addDataSetsFromLibrary(reportName, reportDesignEngine, reportDesignHandle, libraryDesignVOs);
			
			/*Add JNDI Datasource for report.*/
			String dataSource = ReportEngine.getInstance().getReportEngineConfig().getJndiPlateauDataSource(); 
			// The modified flag is ignored here because the design is always serialized at the end
			// of this method.
			attemptToAddJNDIDataSourceForReportDataSource(reportDesignHandle, dataSource);
			
			debug("GetProcessedReportDesign Start....");
			/*Loop through datasets and match datasets from PropertyHandle of 
			 * reportDesignHandle, then set Value for Parameters*/
			
			if(datasetVOs != null && datasetVOs.length > 0){
				
				// Datasets are processed in array order; a dataset that is not found, is not an
				// ODA dataset, or has no ParameterizedSqlVOX is skipped without error.
				for(int i = 0; i < datasetVOs.length; i++){
					ReportDatasetVO datasetVO = datasetVOs[i];
					String datasetName = datasetVO.getName();
					// Skip positions are zero-based slots in the final parameter order that keep
					// the dataset's existing parameters instead of taking a new value; a null list
					// is treated as empty.
					List<Long> skipList = datasetVO.getSkipPositions();
					if (skipList == null) {
						skipList = new ArrayList<Long>(0);
					}
					
					
					ParameterizedSqlVOX parameterSQLVOX = datasetVO.getParameterSQLVOX();
					
					// findDataSet is called twice; the instanceof test also rejects a null result.
					if (parameterSQLVOX != null && reportDesignHandle.findDataSet(datasetName) instanceof OdaDataSetHandle) {
						
						OdaDataSetHandle dataSetHandle = (OdaDataSetHandle) reportDesignHandle.findDataSet(datasetName);
						// The dataset's query text is replaced whether or not parameters follow.
						dataSetHandle.setQueryText(parameterSQLVOX.getSQL());
						
						ArrayList<?> dataSetParamValues = parameterSQLVOX.getParameters();
						
						if(dataSetParamValues != null && dataSetParamValues.size() >0) {
							
							// Total slots are skipped slots plus new values. Example: skip list
							// [1] and two values give three slots; j=0 takes value 0 at position
							// 1, j=1 moves the next existing parameter to position 2, j=2 takes
							// value 1 at position 3.
							int length = skipList.size()+dataSetParamValues.size();
							Iterator<?> it = dataSetHandle.parametersIterator();
							int p = 0; //Index For dataSetParamValues
							for(int j = 0;j < length;j++ ){
					        	// The list holds Long values, so j is cast to long; an Integer
					        	// argument would never equal a Long element.
					        	if(skipList.contains((long)j)) {
					        		if(it.hasNext()){
					        			Object obj = it.next();
						        		if(obj instanceof OdaDataSetParameterHandle) {
											/* move the existing parameter to this position */
											OdaDataSetParameterHandle odaDataSetParameterHandle = (OdaDataSetParameterHandle) obj; 
											// BIRT parameter positions are one-based, hence j+1;
											// when existing parameters run out, the skipped slot
											// is left empty.
											odaDataSetParameterHandle.setPosition(j+1);
							    				
										} 
					        		}
					        		
					        	} else {
					        		// p advances only on non-skipped slots, so values are consumed
					        		// in order and none is reused.
					        		ReportDatasetParameterVO reportDatasetParameterVO = (ReportDatasetParameterVO) dataSetParamValues.get(p++);
					            	Object paramValue = reportDatasetParameterVO.getParamValue();
					            	
					            	// Each new parameter is an input whose BIRT data type comes
					            	// from the Java value through ReportServiceUtil.
					            	OdaDataSetParameter datasetParameter = StructureFactory.createOdaDataSetParameter();
									datasetParameter.setPosition(j+1);
									datasetParameter.setName(reportDatasetParameterVO.getParamName());
									datasetParameter.setDataType(ReportServiceUtil.getBIRTDataType(paramValue));
									datasetParameter.setIsInput(true);
									
					        	
									/*Wrap the default value in double quotes.*/
									if (reportDatasetParameterVO.getParamValue() != null) {
										// The value is converted to a string for its BIRT type and
										// wrapped in double quotes, e.g. a value text of 42
										// becomes "\"42\"".
										datasetParameter.setDefaultValue("\""+ReportServiceUtil.convertToString(ReportServiceUtil.getBIRTDataType(paramValue), reportDatasetParameterVO.getParamValue())+"\"");
									} else {
										// A null value becomes a quoted single space rather than
										// an empty default.
										datasetParameter.setDefaultValue("\" \"");									
									}
									
									/*
									 * Retrieving PropertyHandle for parameters
									 * getPropertyHandle() allows to get the property handle 
									 * through the property name.
									 * */
									PropertyHandle propertyHandle = dataSetHandle.getPropertyHandle("parameters");
									// New parameters are appended to the dataset's parameters list
									// property; their order there comes from the append order,
									// while the position field carries the slot.
									propertyHandle.addItem(datasetParameter);
					        	}
					        }  
					    } 
					}
				}
			}
			

			debug("GetProcessedReportDesign Finish....");
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// The edited design is serialized to memory and decoded with the same encoding used by
			// the other methods.
			reportDesignHandle.serialize(outputStream);

			// The processed design is decoded with Constants.ENCODING.
			processedDesignXML = outputStream.toString(Constants.ENCODING.name());
			
			// Closing and nulling on success leaves nothing for the finally block to close.
			reportDesignHandle.close();
			reportDesignHandle = null;
		} catch (SemanticException e) {
			throw new ReportDesignFileException("Could not Process design ",e); //NOSONAR
		} catch (IOException e) {
			throw new ReportDesignFileException("Could not Process design ",e);	//NOSONAR
		} finally {
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}
		return processedDesignXML;
	}

	/**
	 * For each ODA dataset in the report whose extends property names a library dataset, finds the
	 * matching library by case-insensitive name, drops the report dataset and pastes a copy of the
	 * library one. Any failure, including a failure to open a library, is wrapped as
	 * ReportDesignFileException.
	 */
	private void addDataSetsFromLibrary(String reportName, ReportDesignEngine reportDesignEngine, ReportDesignHandle reportDesignHandle, List<LibraryDesignVO> libraryDesignVOs) 
			throws ReportDesignFileException {
		try{
		    SlotHandle setSlot=reportDesignHandle.getDataSets();
		    List<?> list=setSlot.getContents();
		    debug("AddDataSetsFromLibrary Start....");
		    for(int i=0;i<list.size();i++){
		    	if(list.get(i) instanceof OdaDataSetHandle){
		    		OdaDataSetHandle reportDatasetHandle = (OdaDataSetHandle) list.get(i);
				    // Only datasets that extend another element are replaced; local datasets stay
				    // as they are.
				    if(reportDatasetHandle.getProperty("extends")!=null){				    	
						String extentionName=(String) reportDatasetHandle.getProperty("extends");
						// The extends value is split at the first dot, e.g. "Sales.orders" gives
						// library "Sales" and dataset "orders"; a value with no dot throws
						// StringIndexOutOfBoundsException, which the catch-all wraps.
						String libraryName=extentionName.substring(0,extentionName.indexOf('.'));
						String datasetName=extentionName.substring(extentionName.indexOf('.')+1);
						if(libraryDesignVOs != null){
							// All matching library entries are checked, so with duplicate names a
							// later match replaces the copy pasted by an earlier one.
							for (LibraryDesignVO libraryDesignVO : libraryDesignVOs) {
								String libraryVOName=libraryDesignVO.getName();
								//Replace the report dataset with the library dataset it extends.
								if(libraryVOName.equalsIgnoreCase(libraryName)){
									
									String libraryDesignXML=libraryDesignVO.getLibraryDesignXML();
									
									LibraryHandle libraryHandle = null;
									try {
										libraryHandle=reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
										Object findDataSet = libraryHandle.findDataSet(datasetName);
										if (findDataSet instanceof OdaDataSetHandle) {
											OdaDataSetHandle libraryDataSetHandle = (OdaDataSetHandle) findDataSet;
											// The report dataset is dropped only when the library
											// holds an ODA dataset by that name; otherwise the
											// report keeps its own.
											reportDesignHandle.getDataSets().drop(reportDatasetHandle);	
											reportDesignHandle.getDataSets().paste(libraryDataSetHandle.copy());
										}
										libraryHandle.close();
										libraryHandle = null;	
									} finally {
										libraryHandle = cleanupLibraryHandle(libraryHandle);
									}				
								}
							}
				    	}
						
				    }	
				}
		    }
		    debug("AddDataSetsFromLibrary Finish....");
		} catch(Exception e) {
			// Every exception, checked or not, is converted here, so callers see only
			// ReportDesignFileException.
			throw new ReportDesignFileException("Could not addDataSetsFromLibrary ",e);
		}
	}

	/**
	 * Deprecated overload that takes the JNDI name from the engine config and delegates to the
	 * two-argument getProcessedLibraries.
	 */
	@Override
	@Deprecated
	public List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraries) 
			throws ReportEngineException {
		String dataSource = ReportEngine.getInstance().getReportEngineConfig().getJndiPlateauDataSource(); 
		return getProcessedLibraries(libraries, dataSource);
	}
	
	/**
	 * Rewrites each library's XML in place so its ODA data sources use the given JNDI name and
	 * carry no driver, URL, user or password. It returns the same list object, and null in gives
	 * null out. Any failure is wrapped as ReportEngineException.
	 */
	@Override
	public List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraryDesignVOs, String dataSource) 
			throws ReportEngineException {
		try {
			String xml;
			if(libraryDesignVOs != null){
	 			for (LibraryDesignVO libraryDesignVO : libraryDesignVOs) {
	 				xml = libraryDesignVO.getLibraryDesignXML();
	 				// The VO's name is the library name used to open its handle.
	 				xml = addJNDIDataSource(libraryDesignVO.getName(), xml, dataSource);
	 				libraryDesignVO.setLibraryDesignXML(xml);
	 			}
			}

			// The VOs are changed in place, so the caller's list already holds the rewritten XML.
			return libraryDesignVOs;
			
		} catch	(Exception e) {
			throw new ReportEngineException(e.getMessage(), e); //NOSONAR
		}
	}

	/**
	 * Opens a library, sets odaJndiName on every ODA data source to the given name, nulls the
	 * driver class, URL, user and password, and always serializes the library back to XML. XML
	 * data sources only produce debug output here.
	 */
	private String addJNDIDataSource(String libraryName, String libraryDesignXML, String jndiDataSource)
			throws ReportDesignFileException {
		
		String result;
		
		ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
		LibraryHandle libraryHandle = null;
		try{
			Iterator<PropertyHandle> propIter;
			// The library name passed in identifies the handle opened by ReportDesignEngine.
			libraryHandle=reportDesignEngine.getReportLibraryDesignHandle(libraryName,libraryDesignXML);
		    SlotHandle datasources=libraryHandle.getDataSources();
		    List<?> list=datasources.getContents();
		    debug("addJNDIDataSource Start.....");
		    for(int i=0;i<list.size();i++){
		    	if(list.get(i) instanceof OdaDataSourceHandle){
		    		OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle) list.get(i);
		    		propIter = odaSrcHdl.getPropertyIterator();
		    		while(propIter.hasNext()){
		    			PropertyHandle propHdl = propIter.next();
		    			// The extension check produces log output only and changes nothing.
		    			if(propHdl.getPropertyDefn().getName().equals("extensionID")){
		    				if(propHdl.getStringValue().equals("org.eclipse.datatools.enablement.oda.xml")){
		    					debug("Using XML as data source "+propHdl.getPropertyDefn().getName());
		    					debug("Using XML as data source with name "+propHdl.getStringValue());
		    				}
		    			}
		    			else if(propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaJndiName")){
		    				// odaJndiName is overwritten even when it already holds the same
		    				// value, because this method always re-serializes.
		    				propHdl.setStringValue(jndiDataSource);
		    			}
		    			else if(propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaDriverClass") ||
		    			          propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaURL") ||
		    			          propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaUser") ||
		    			          propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaPassword")
		    			          ){		    				
		    				// Setting these to null removes the direct connection settings so that
		    				// only the JNDI name is left.
		    				propHdl.setStringValue(null);		    			
		    			}
		    		}
		    		
		    	}
		    }
			    
			    
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// The library is serialized even if no property changed.
			libraryHandle.serialize(outputStream);
			              
			result = outputStream.toString(Constants.ENCODING.name());
			libraryHandle.close();
			libraryHandle = null;

			debug("addJNDIDataSource Finish....");

		} catch(SemanticException se) {
			throw new ReportDesignFileException(se.getMessage(), se); //NOSONAR
		} catch (IOException e) {
			throw new ReportDesignFileException(e.getMessage(), e); //NOSONAR
		} finally {
			libraryHandle = cleanupLibraryHandle(libraryHandle);
		}
		return result;
	}
	
	
	/**
	 * Rewrites the report's data sources to the JNDI name, but re-serializes only if a property
	 * actually changed; otherwise the original XML string is returned unchanged.
	 */
	private String addJNDIDataSourceForReportDataSource(String reportName, String reportDesignXML, String jndiDataSource)
			throws ReportDesignFileException {
		String result;

		ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
		ReportDesignHandle reportDesignHandle = null;
		try {
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName,reportDesignXML);
			
			// The modified flag decides whether serialization is needed.
			boolean modified = attemptToAddJNDIDataSourceForReportDataSource(reportDesignHandle, jndiDataSource);
			
			if (modified) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				reportDesignHandle.serialize(outputStream);
				result = outputStream.toString(Constants.ENCODING.name());
			} else {
				// Returning the input keeps the caller's XML exactly as given when no property
				// changed.
				result = reportDesignXML;
			}
			
			reportDesignHandle.close();
			reportDesignHandle = null;
				
		} catch (IOException e) {
			throw new ReportDesignFileException(e.getMessage(), e); //NOSONAR
		} finally {
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}

		return result;
	}
	
	/**
	 * Sets odaJndiName on each ODA data source of an open design and nulls any non-null driver
	 * class, URL, user or password. It reports whether anything changed. jndiDataSource must not
	 * be null, since equals is called on it.
	 */
	private boolean attemptToAddJNDIDataSourceForReportDataSource(ReportDesignHandle reportDesignHandle, String jndiDataSource)
			throws ReportDesignFileException {

		boolean modified = false;		
		try {
			
			@SuppressWarnings("rawtypes")
			Iterator propIter;
			SlotHandle datasources = reportDesignHandle.getDataSources();
			List<?> list = datasources.getContents();
			debug("attemptToAddJNDIDataSourceForReportDataSource Start...");
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof OdaDataSourceHandle) {
					OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle) list.get(i);
					propIter = odaSrcHdl.getPropertyIterator();
					while (propIter.hasNext()) {
						PropertyHandle propHdl = (PropertyHandle) propIter.next();
						if (propHdl.getPropertyDefn().getName().equals("org.eclipse.datatools.enablement.oda.xml")) {
								debug("Using XML as data source "+ propHdl.getPropertyDefn().getName());
								debug("Using XML as data source with name "+ propHdl.getStringValue());
						} else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaJndiName") ) {
							// The JNDI name is written only when it differs, so an already
							// matching design reports no change.
							String currentValue = propHdl.getStringValue();
							if (!jndiDataSource.equals(currentValue)) {
								propHdl.setStringValue(jndiDataSource);
								modified = true;
								debug("Updating data source for report " +reportDesignHandle.getName()+": "+jndiDataSource);
							}
						} else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaDriverClass")
							|| propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaURL")
							|| propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaUser")
							|| propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaPassword")){
							// Only non-null values count as changes, so a design without direct
							// settings stays unmodified.
							if (propHdl.getStringValue() != null) {
								propHdl.setStringValue(null);
								modified = true;
							}
						} 		
					}
				}
			}
			
			debug("attemptToAddJNDIDataSourceForReportDataSource Finish...");
				
		}
		catch(SemanticException se) {
			throw new ReportDesignFileException(se.getMessage(), se); //NOSONAR
		}
		
		return modified;
	}
	
	/**
	 * Blanks connection details in a report: XML sources lose FILELIST, and all ODA sources get
	 * empty JNDI name, URL, user and password; the design is always re-serialized. Errors become
	 * ReportServiceException, and the handle is closed only by the finally block.
	 */
	@Override
	public String sanitizeReportDefinition(String reportName,String reportDefinition) throws ReportServiceException {
		ReportDesignHandle reportDesignHandle = null;
		try {
			ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName,reportDefinition);
			SlotHandle datasources=reportDesignHandle.getDataSources();
			List<?> list=datasources.getContents();
			for(Object element: list) {
				if(element instanceof OdaDataSourceHandle){
					OdaDataSourceHandle dataSourceHandle = (OdaDataSourceHandle)element;
					Iterator<?> propIter = dataSourceHandle.getPropertyIterator();
					while (propIter.hasNext()) {
						PropertyHandle propertyHandle = (PropertyHandle)propIter.next();
						// Each property is passed on with its data source, because clearing
						// FILELIST depends on the source's extension ID.
						sanitizeBIRTProperty(dataSourceHandle,propertyHandle);
					}
				}
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			reportDesignHandle.serialize(outputStream);
			// The handle is still open at this return; the finally block closes it.
			return outputStream.toString(Constants.ENCODING.name());
		} catch(SemanticException e) {
			throw new ReportServiceException("Could not sanitizeReportdefinition data for " + reportName, e); //NOSONAR
		} catch(IOException e) {
			throw new ReportServiceException("Could not sanitizeReportdefinition data for " + reportName, e); //NOSONAR
		} finally {
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}
	}
	
	/**
	 * Library counterpart of sanitizeReportDefinition: it applies the same property rules to each
	 * ODA data source, serializes the library and closes the handle in finally.
	 */
	@Override
	public String sanitizeLibraryDesign(String libraryName,String libraryDesign) throws ReportServiceException {
		LibraryHandle libraryHandle = null;
		try {
			ReportDesignEngine reportDesignEngine = ReportDesignEngine.getInstance();
			libraryHandle = reportDesignEngine.getReportLibraryDesignHandle(libraryName,libraryDesign);
			SlotHandle datasources=libraryHandle.getDataSources();
			List<?> list=datasources.getContents();
			for(Object element: list) {
				if(element instanceof OdaDataSourceHandle){
					OdaDataSourceHandle dataSourceHandle = (OdaDataSourceHandle)element;
					Iterator<PropertyHandle> propIter = dataSourceHandle.getPropertyIterator(); 
					while (propIter.hasNext()) {
						PropertyHandle propertyHandle = propIter.next();
						sanitizeBIRTProperty(dataSourceHandle,propertyHandle);
					}
				}
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			libraryHandle.serialize(outputStream);
			return outputStream.toString(Constants.ENCODING.name());
		} catch(SemanticException e) {
			throw new ReportServiceException("Could not sanitizeLibraryDesign data for " + libraryName, e); //NOSONAR
		} catch(IOException e) {
			throw new ReportServiceException("Could not sanitizeLibraryDesign data for " + libraryName, e); //NOSONAR
		} finally {
			libraryHandle = cleanupLibraryHandle(libraryHandle);
		}
	}	
	
	/**
	 * Applies one blanking rule per property: FILELIST is cleared only for XML ODA sources, while
	 * odaJndiName, odaURL, odaUser and odaPassword become empty strings for any source. Other
	 * properties, including odaDriverClass, are left untouched.
	 */
	private void sanitizeBIRTProperty(OdaDataSourceHandle dataSourceHandle, PropertyHandle propertyHandle) throws SemanticException {
		// FILELIST is cleared with clearValue rather than set to an empty string, unlike the other
		// properties.
		if (dataSourceHandle.getExtensionID().equals("org.eclipse.datatools.enablement.oda.xml") 
			&& propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("FILELIST")) {
			propertyHandle.clearValue();
		} else if (propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaJndiName")) {
			// An empty string is written, whereas the JNDI rewrite methods use null for connection
			// fields.
			propertyHandle.setStringValue("");
		} else if (propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaURL") 
			|| propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaUser")
			|| propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaPassword")) {
			propertyHandle.setStringValue("");
		}		
	}	
}
