/*
 * Prepares and runs BIRT report designs and libraries that arrive as XML strings. Most methods
 * open a design or library handle through the shared ReportDesignEngine, read or edit its data
 * sources, data sets or parameters, then serialize the handle back to XML or pass it to an
 * extractor. Both engine fields must be set, by createInitializedInstance or the setters, before
 * those methods run, since they are used without null checks. runReport chains three steps: switch
 * the report's data sources to a JNDI name, rewrite sysdate and systimestamp tokens in the text,
 * then hand the result to a DefaultReportRunner. Checked BIRT exceptions are wrapped in the
 * service's own exception types.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.Charsets;
import com.elvator.common.core.api.util.StringUtil;
import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;
import com.elvator.common.persistence.api.ParameterizedSqlVOX;
import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportImageOutputStreamFactory;
import com.elvator.common.reportservice.api.ReportRunner;
import com.elvator.common.reportservice.api.ReportService;
import com.elvator.common.reportservice.api.ReportServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSetParameterHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.OdaDataSetParameter;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring's REQUIRED propagation makes each public method join the caller's transaction or start a
 * new one; runReport overrides this at method level.
 */
@Transactional(propagation = Propagation.REQUIRED)
public class ReportServiceImpl implements ReportService
{

	/**
	 * Used only for debug tracing of the start and finish of the design-processing steps.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

	/**
	 * Supplies the BIRT IReportEngine, opens runnables from XML and holds the configuration that
	 * gives the default JNDI data source.
	 */
	private ReportEngine reportEngine = null;
	/**
	 * Opens design and library handles from a name plus XML text; every method that edits a design
	 * goes through it.
	 */
	private ReportDesignEngine reportDesignEngine = null;

	/**
	 * Creates a <code>ReportServiceImpl</code> instance with a new <code>ReportEngine</code>
	 * and a <code>ReportDesignEngine</code> built on it.
	 * @return An initialized <code>ReportServiceImpl</code> instance. 
	 * @throws ReportEngineException
	 */
	public static ReportServiceImpl createInitializedInstance() throws ReportEngineException
	{
		// The design engine is built on the same ReportEngine that is stored in the other field,
		// so both fields share one engine.
		ReportServiceImpl result = new ReportServiceImpl();
		ReportEngine reportEngine = new ReportEngine();
		ReportDesignEngine reportDesignEngine = new ReportDesignEngine(reportEngine);
		result.setReportDesignEngine(reportDesignEngine);
		result.setReportEngine(reportEngine);
		return result;

	}

	public void setReportEngine(ReportEngine reportEngine)
	{
		this.reportEngine = reportEngine;
	}

	public void setReportDesignEngine(ReportDesignEngine reportDesignEngine)
	{
		this.reportDesignEngine = reportDesignEngine;
	}
	
	/**
	 * Closes a handle that may be null and swallows any exception, so a failing close in a finally
	 * block cannot replace the exception already in flight. It returns null so a caller can clear
	 * its variable in the same statement.
	 */
	protected ReportDesignHandle cleanupReportDesignHandle(ReportDesignHandle reportDesignHandle )
	{
		if (reportDesignHandle != null)
		{
			try
			{
				reportDesignHandle.close();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * Library counterpart of cleanupReportDesignHandle, with the same null handling and the same
	 * null return.
	 */
	protected LibraryHandle cleanupLibraryHandle(LibraryHandle libraryHandle )
	{
		if (libraryHandle != null )
		{
			try
			{
				libraryHandle.close();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * Opens the design twice, once as a BIRT runnable and once as an editable handle, passes both
	 * with the libraries to ReportDesignExtractor, which returns a map, and lets
	 * ReportDesignVOPreparer copy that map into the returned VO.
	 */
	@Override
	public ReportDesignVO getReportDesignVO(String reportDesignXML, List<LibraryDesignVO> libraryDesignVOs)
			throws ReportEngineException, ReportDesignFileException
	{
		IReportEngine iReportEngine = reportEngine.getIReportEngine();
		ReportDesignVO reportDesignVO = new ReportDesignVO();
		ReportDesignExtractor designExtractor = new ReportDesignExtractor();
		ReportDesignVOPreparer designVOPreparer = new ReportDesignVOPreparer();
		// The runnable is opened before the try block because nothing needs closing if this fails;
		// the report name it yields is then used to open the design handle.
		IReportRunnable reportRunnable = reportEngine.getReportRunnableHandle(iReportEngine, reportDesignXML);
		String reportName = reportRunnable.getReportName();
		ReportDesignHandle reportDesignHandle = null;
		try
		{
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName, reportDesignXML);
			HashMap<String, ?> reportDesignData = designExtractor.extractReportDesign(iReportEngine, reportRunnable, reportDesignHandle, libraryDesignVOs);
			reportDesignVO = designVOPreparer.prepareReportDesignVO(reportDesignData, reportDesignVO);
			// Closing and nulling on the success path makes the finally cleanup a no-op, so the
			// handle is not closed twice.
			reportDesignHandle.close();
			reportDesignHandle = null;
		}
		finally
		{
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}
		return reportDesignVO;
	}
	
	/**
	 * Returns true if any ODA data source, in any library or in the report, has the ODA XML driver
	 * as its extensionID. Libraries are scanned first, then the report. Null libraries or a null
	 * report XML are skipped, so both null gives false.
	 */
	@Override
	public Boolean isReportUsesXMLDatasource(String reportDesignXML, List<LibraryDesignVO> libraryDesignVOs)
			throws ReportDesignFileException
	{
		boolean isReportUsesXMLDatasource = false;
		try
		{
			/*
			 * Check Libraries
			 */
			if(libraryDesignVOs != null)
			{
				for(LibraryDesignVO libraryDesignVO : libraryDesignVOs)
				{
					String libraryName = libraryDesignVO.getName();
					String libraryDesignXML = libraryDesignVO.getLibraryDesignXML();
					LibraryHandle libraryHandle = null;
					try
					{
						// A ReportDesignFileException from opening a library is not caught here
						// and reaches the caller, unlike SemanticException.
						libraryHandle = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
						SlotHandle datasources = libraryHandle.getDataSources();
						@SuppressWarnings("unchecked")
						List<?> list = datasources.getContents();
						for(int i = 0 ; i < list.size(); i++)
						{
							if(list.get(i) instanceof OdaDataSourceHandle)
							{
								OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle)list.get(i);
								Iterator<PropertyHandle> propIter = odaSrcHdl.getPropertyIterator();
								while(propIter.hasNext())
								{
									PropertyHandle propHdl = propIter.next();
									if(propHdl.getPropertyDefn().getName().equals("extensionID"))
									{
										if(propHdl.getStringValue().equals("org.eclipse.datatools.enablement.oda.xml"))
										{
											isReportUsesXMLDatasource = true;
											// This break leaves only the property loop of the
											// current data source; the remaining sources and
											// libraries are still scanned, but the result cannot
											// return to false.
											break;
										}
									} 
									else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("FILELIST"))
									{
										// setStringValue is the call in this scan that can throw
										// SemanticException, which the outer catch handles.
										propHdl.setStringValue(null);
									}
								}
							}
						}
						libraryHandle.close();
						libraryHandle = null;
					}
					finally
					{
						libraryHandle = cleanupLibraryHandle(libraryHandle);
					}
				}
			}
			
			/*
			 * Check report
			 */
			if(reportDesignXML != null)
			{
				ReportDesignHandle reportDesignHandle = null;
				try
				{
					// The report is opened under a fixed name because only its data sources are
					// read here.
					reportDesignHandle = reportDesignEngine.getReportDesignHandle("dummyReportName", reportDesignXML);
					SlotHandle datasources = reportDesignHandle.getDataSources();
					@SuppressWarnings("unchecked")
					List<?> list = datasources.getContents();
					logger.debug("isReportUsesXMLDatasource for Report Start.....");
					for(int i = 0 ; i < list.size(); i++)
					{
						if(list.get(i) instanceof OdaDataSourceHandle)
						{
							OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle)list.get(i);
							Iterator<PropertyHandle> propIter = odaSrcHdl.getPropertyIterator();
							while(propIter.hasNext())
							{
								PropertyHandle propHdl = propIter.next();
								if(propHdl.getPropertyDefn().getName().equals("extensionID"))
								{
									if(propHdl.getStringValue().equals("org.eclipse.datatools.enablement.oda.xml"))
									{
										isReportUsesXMLDatasource = true;
										break;
									}
								} 
								else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("FILELIST"))
								{
									propHdl.setStringValue(null);
								}
							}
						}
					}
					reportDesignHandle.close();
					reportDesignHandle = null;
				}
				finally
				{
					reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
				}
			}
		}
		catch(SemanticException se)
		{
			// A SemanticException is logged, not rethrown, so the method returns whatever it had
			// found before the failure.
			logger.debug("isReportUsesXMLDatasource Semantic Exception....");
		}
		return isReportUsesXMLDatasource;
	}
			
	/**
	 * NOT_SUPPORTED suspends any active Spring transaction while the report runs.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void runReport(ReportRunVO reportRunVO, OutputStream out, String dataSource, ReportImageOutputStreamFactory imageStreamFactory)
			throws ReportEngineException
	{

		String reportName = reportRunVO.getReportName();

		String reportDesignXML;
		try
		{
			// The data source rewrite runs first on the parsed design; the sysdate replacement
			// then works on the serialized text. A ReportDesignFileException is rewrapped because
			// this method declares only ReportEngineException.
			reportDesignXML = replaceSystemDateAndTimeStamp(addJNDIDataSourceForReportDataSource(reportName, reportRunVO.getReportDesign(), dataSource));
		}
		catch (ReportDesignFileException rdfe)
		{
			throw new ReportEngineException(rdfe.getMessage(), rdfe);
		}
		// The runner gets the original VO together with the rewritten XML and writes the rendered
		// output to the caller's stream.
		ReportRunner reportRunner = new DefaultReportRunner(reportRunVO, reportDesignXML, imageStreamFactory);
		reportRunner.run(out);
	}
	
	/**
	 * Builds a design ready to run: sets the locale's resource bundle, copies referenced library
	 * data sets in, points data sources at the configured JNDI name, then replaces query text and
	 * parameters of the named data sets before serializing.
	 */
	@Override
	public String getProcessedReportDesign(String reportName, String reportDesignXML, String localeID,
			List<LibraryDesignVO> libraryDesignVOs, ReportDatasetVO[] datasetVOs)
			throws ReportDesignFileException
	{
		ReportDesignHandle reportDesignHandle = null;
		String processedDesignXML;

		try
		{
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName, reportDesignXML);
			
			//Set Resource Bundle name
			String resourceBundleName = "ApplicationResources_" + localeID;
			reportDesignHandle.setIncludeResource(resourceBundleName);
			
			// Runs before the data set loop so that loop edits the design's data sets as they
			// stand after library copies are pasted in.
			addDataSetsFromLibrary(reportDesignHandle, libraryDesignVOs);
			String dataSource = reportEngine.getReportEngineConfig().getJndiPlateauDataSource();
			// The returned modified flag is ignored here because the whole design is serialized at
			// the end anyway.
			attemptToAddJNDIDataSourceForReportDataSource(reportDesignHandle, dataSource);

			//Process the Dataset
			logger.debug("GetProcessedReportDesign Start....");
			if (datasetVOs != null && datasetVOs.length > 0)
			{
				for (int i = 0; i < datasetVOs.length; i++)
				{
					ReportDatasetVO datasetVO = datasetVOs[i];
					//Get Dataset name
					String datasetName = datasetVO.getName();
					//Positions of parameters already present in the dataset
					List<Long> skipList = datasetVO.getSkipPositions();
					// A null skip list is treated as empty, so every parameter position is filled
					// from the VO's parameters.
					if(skipList == null)
					{
						skipList = new ArrayList<>(0);
					}
					ParameterizedSqlVOX parameterSQLVOX = datasetVO.getParameterSQLVOX();
					// A VO without SQL leaves its data set untouched, as does a name that does not
					// resolve to an ODA data set.
					if (parameterSQLVOX != null)
					{
						if(reportDesignHandle.findDataSet(datasetName) instanceof OdaDataSetHandle)
						{
							OdaDataSetHandle dataSetHandle = (OdaDataSetHandle)reportDesignHandle.findDataSet(datasetName);
							//Get SQL from VO
							dataSetHandle.setQueryText(parameterSQLVOX.getSQL());
	
							//Get Parameters from VO
							ArrayList<?> dataSetParamValues = parameterSQLVOX.getParameters();
							if (dataSetParamValues != null && dataSetParamValues.size() > 0)
							{
								// Positions 0 to length-1 are filled in order: skip positions keep
								// the data set's existing parameters in iterator order, the others
								// take the next VO parameter. With skip list [1] and VO parameters
								// A and B, length is 3; A gets position 1, the first existing
								// parameter gets 2 and B gets 3.
								int length = skipList.size() + dataSetParamValues.size();
								Iterator<?> it = dataSetHandle.parametersIterator();
								OdaDataSetParameter datasetParameter = null;
								int p = 0;
								for(int j = 0; j < length; j++)
								{
									// The cast to long matters: the list holds Long values, and an
									// int argument would box to Integer and never match.
									if(skipList.contains((long)j))
									{
										// When the skip list names more positions than the data
										// set has parameters, the extra positions are passed over
										// without renumbering anything.
										if(it.hasNext())
										{
											Object obj = it.next();
											
											if(obj instanceof OdaDataSetParameterHandle)
											{
												OdaDataSetParameterHandle odaDataSetParameterHandle = (OdaDataSetParameterHandle)obj;
												odaDataSetParameterHandle.setPosition(j+1);
											}
										}
									}
									else
									{
										// p counts only the VO parameters consumed, which is
										// separate from j, since skipped positions do not use a VO
										// parameter.
										ReportDatasetParameterVO reportDatasetParameterVO = (ReportDatasetParameterVO)dataSetParamValues.get(p++);
										
										Object paramValue = reportDatasetParameterVO.getParamValue();
										datasetParameter = StructureFactory.createOdaDataSetParameter();
										datasetParameter.setPosition(j+1);
										datasetParameter.setName(reportDatasetParameterVO.getParamName());
										// The same BIRT data type drives both the parameter's
										// declared type and the conversion of its default value
										// below.
										datasetParameter.setDataType(ReportServiceUtil.getBIRTDataType(paramValue));
										datasetParameter.setIsInput(true);
										
										if (reportDatasetParameterVO.getParamValue()!=null )
										{
											// The converted text is wrapped in double quotes, so a
											// value that converts to T is stored as the default
											// "T", quotes included.
											datasetParameter.setDefaultValue("\""+ReportServiceUtil.convertToString(ReportServiceUtil.getBIRTDataType(paramValue),reportDatasetParameterVO.getParamValue())+"\"");
										}
										else
										{
											// A null value becomes a quoted single space instead
											// of an empty or null default.
											datasetParameter.setDefaultValue("\" \"");
										}
										PropertyHandle propertyHandle = dataSetHandle.getPropertyHandle("parameters");
										// Each new parameter is appended to the data set's
										// parameters list; position, not list order, ties it to a
										// placeholder.
										propertyHandle.addItem(datasetParameter);
									}
								}
							}
						}
					}
				}
			}
			logger.debug("GetProcessedReportDesign Finish....");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			reportDesignHandle.serialize(outputStream);
			// Decodes the serialized bytes with the charset named by Constants.ENCODING.
			processedDesignXML = outputStream.toString(Constants.ENCODING.name());
			reportDesignHandle.close();
			reportDesignHandle = null;
		}
		catch (SemanticException e)
		{
			// Both checked failures are wrapped with the same message; the finally block still
			// closes the handle.
			throw new ReportDesignFileException("Could not Process design ", e);
		}
		catch (IOException e)
		{
			throw new ReportDesignFileException("Could not Process design ", e);
		}
		finally
		{
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}
		return processedDesignXML;
	}

	/**
	 * For each ODA data set in the report that extends a library data set, finds the library by
	 * name among libraryDesignVOs, ignoring case, drops the reference and pastes a copy of the
	 * library's data set in its place. Data sets without an extends value, and libraries not in
	 * the list, are left as they are.
	 */
	private void addDataSetsFromLibrary(ReportDesignHandle reportDesignHandle, List<LibraryDesignVO> libraryDesignVOs) throws ReportDesignFileException
	{
		try
		{
			SlotHandle setSlot = reportDesignHandle.getDataSets();
			@SuppressWarnings("unchecked")
			List<?> list = setSlot.getContents();
			logger.debug("AddDataSetsFromLibrary Start....");
			for(int i = 0 ; i < list.size(); i++)
			{
				if(list.get(i) instanceof OdaDataSetHandle)
				{
					OdaDataSetHandle reportDatasetHandle = (OdaDataSetHandle)list.get(i);
					if(reportDatasetHandle.getProperty("extends") != null)
					{
						String extentionName = (String)reportDatasetHandle.getProperty("extends");
						// The extends value is split at its first dot: "common.orders" gives
						// library "common" and data set "orders", and "a.b.c" gives "a" and "b.c".
						// A value without a dot makes substring throw
						// StringIndexOutOfBoundsException, which is not caught here.
						String libraryName = extentionName.substring(0, extentionName.indexOf('.'));
						String datasetName = extentionName.substring(extentionName.indexOf('.')+1);
						if(libraryDesignVOs != null)
						{
							for(LibraryDesignVO libraryDesignVO : libraryDesignVOs)
							{
								String libraryVOName = libraryDesignVO.getName();
								if(libraryVOName.equalsIgnoreCase(libraryName))
								{
									String libraryDesignXML = libraryDesignVO.getLibraryDesignXML();
									LibraryHandle libraryHandle = null;
									try
									{
										libraryHandle = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
										Object obj = libraryHandle.findDataSet(datasetName);
										if(obj instanceof OdaDataSetHandle)
										{
											OdaDataSetHandle libraryDataSetHandle = (OdaDataSetHandle)obj;
											//Remove reference in Report Design
											reportDesignHandle.getDataSets().drop(reportDatasetHandle);
											//Add dataset to Report Design
											reportDesignHandle.getDataSets().paste(libraryDataSetHandle.copy());
										}
										libraryHandle.close();
										libraryHandle = null;
									}
									finally
									{
										libraryHandle = cleanupLibraryHandle(libraryHandle);
									}
								}
							}
						}
					}
				}
			}
			logger.debug("AddDataSetsFromLibrary Finish....");
		}
		catch (SemanticException e)
		{
			// Only SemanticException is wrapped here; ReportDesignFileException from opening a
			// library passes through unchanged.
			throw new ReportDesignFileException("Could not addDataSetsFromLibrary ", e);
		}
	}

	/**
	 * @deprecated Replaced by getProcessedLibraries(List<LibraryDesignVO> libraryDesignVOs, String dataSource)
	 */
	@Override
	@Deprecated
	public List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraries) throws ReportEngineException
	{
		// Falls back to the JNDI data source from the engine configuration and delegates to the
		// two-argument version.
		String dataSource = reportEngine.getReportEngineConfig().getJndiPlateauDataSource();
		return getProcessedLibraries(libraries, dataSource);
	}
	
	/**
	 * Returns the libraries with their data sources processed. The value of 'odaJndiName' is set to
	 * the passed data source ({@code dataSource}). The values of 'odaDriverClass',
	 * 'odaURL', 'odaUser' and 'odaPassword' are set to null. 
	 * 
	 * @param libraryDesignVOs The List of LibraryDesignVOs to be processed. If null, null is returned.
	 * @param dataSource The JNDI data source that shall be used to create reports.
	 * @return Returns the processed List<LibraryDesignVO>.
	 * @throws ReportEngineException Any exception raised while processing is converted into a
	 * ReportEngineException.
	 */
	@Override
	public List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraryDesignVOs, String dataSource)
			throws ReportEngineException
	{
		// Each VO's XML is replaced in place, so the returned list is the same list that was
		// passed in; a null list is returned as null. Any exception, checked or runtime, becomes a
		// ReportEngineException.
		try
		{
			if (libraryDesignVOs != null)
			{
				for (LibraryDesignVO libraryDesignVO : libraryDesignVOs)
				{
					String xml = libraryDesignVO.getLibraryDesignXML();
					xml = addJNDIDataSource(libraryDesignVO.getName(), xml, dataSource);
					libraryDesignVO.setLibraryDesignXML(xml);
				}
				return libraryDesignVOs;
			}
			else
			{
				return libraryDesignVOs;
			}
		}
		catch (Exception e)
		{
			throw new ReportEngineException(e.getMessage(), e);
		}
	}

	/**
	 * Unlike attemptToAddJNDIDataSourceForReportDataSource, this sets odaJndiName and nulls the
	 * driver class, URL, user and password without comparing old values, and always reserializes
	 * the library as UTF-8. XML data sources are only logged.
	 */
	private String addJNDIDataSource(String libraryName, String libraryDesignXML, String jndiDataSource) throws ReportDesignFileException
	{
		LibraryHandle libraryHandle = null;
		try
		{
			libraryHandle = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesignXML);
			SlotHandle datasources = libraryHandle.getDataSources();
			@SuppressWarnings("unchecked")
			List<?> list = datasources.getContents();
			logger.debug("addJNDIDataSource Start.....");
			for(int i = 0 ; i < list.size(); i++)
			{
				if(list.get(i) instanceof OdaDataSourceHandle)
				{
					OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle)list.get(i);
					Iterator<PropertyHandle> propIter = odaSrcHdl.getPropertyIterator();
					while(propIter.hasNext())
					{
						PropertyHandle propHdl = propIter.next();
						if(propHdl.getPropertyDefn().getName().equals("extensionID"))
						{
							if(propHdl.getStringValue().equals("org.eclipse.datatools.enablement.oda.xml"))
							{
								logger.debug("Using XML as data source " + propHdl.getPropertyDefn().getName());
								logger.debug("Using XML as data source with name " + propHdl.getStringValue());
							}
						}
						else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaJndiName"))
						{
							//Set dataSource
							propHdl.setStringValue(jndiDataSource);
						}
						else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaDriverClass"))
						{
							propHdl.setStringValue(null);
						}
						else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaURL"))
						{
							propHdl.setStringValue(null);
						}
						else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaUser"))
						{
							propHdl.setStringValue(null);
						}
						else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaPassword"))
						{
							propHdl.setStringValue(null);
						}
					}
				}
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			libraryHandle.serialize(outputStream);
			String result = outputStream.toString(Charsets.UTF_8.toString());
			libraryHandle.close();
			libraryHandle = null;
			logger.debug("addJNDIDataSource Finish....");
			return result;
		}
		catch (SemanticException se)
		{
			throw new ReportDesignFileException(se.getMessage(), se);
		}
		catch (IOException e)
		{
			throw new ReportDesignFileException(e.getMessage(), e);
		}
		finally
		{
			libraryHandle = cleanupLibraryHandle(libraryHandle);
		}
	}


	/**
	 * The (?i) flag makes each pattern case-insensitive, and the \b anchors match whole words
	 * only: "select SysDate from t" becomes "select CURRENT_DATE from t", while "mysysdate" and
	 * "sysdate_x" stay as they are. The replacement covers the whole design text, not only
	 * queries.
	 */
	private String replaceSystemDateAndTimeStamp(String reportDesignXML)
	{
	
		String modReportDesignXML = reportDesignXML.replaceAll("\\b(?i)sysdate\\b", "CURRENT_DATE");
	
		modReportDesignXML = modReportDesignXML.replaceAll("\\b(?i)systimestamp\\b", "CURRENT_TIMESTAMP");
		
		return modReportDesignXML;
	
	}
	
	/**
	 * Reserializes only when the data sources were changed; otherwise the input string is returned
	 * as is, so an already-configured design passes through byte for byte.
	 */
	private String addJNDIDataSourceForReportDataSource(String reportName, String reportDesignXML, String jndiDataSource)
			throws ReportDesignFileException
	{
		ReportDesignHandle reportDesignHandle = null;
		String result;
		try
		{
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName, reportDesignXML);
			boolean modified = attemptToAddJNDIDataSourceForReportDataSource(reportDesignHandle, jndiDataSource);
			if (modified)
			{
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				reportDesignHandle.serialize(outputStream);
				result = outputStream.toString(Charsets.UTF_8.toString());
			}
			else
			{
				result = reportDesignXML;
			}
			// close runs on both branches before the handle is nulled, so the finally cleanup is a
			// no-op on success.
			reportDesignHandle.close();
			reportDesignHandle = null;
		}
		catch (IOException e)
		{
			throw new ReportDesignFileException(e.getMessage(), e);
		}
		finally
		{
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}
		return result;
	}

	/**
	 * Returns true when any value changed. odaJndiName is written only when it differs from
	 * jndiDataSource, and the four connection properties are nulled only when they hold a value.
	 * jndiDataSource must be non-null when an odaJndiName property is met, since equals is called
	 * on it.
	 */
	private boolean attemptToAddJNDIDataSourceForReportDataSource(ReportDesignHandle reportDesignHandle,
			String jndiDataSource) throws ReportDesignFileException
	{
		boolean modified = false;
		try
		{
			SlotHandle datasources = reportDesignHandle.getDataSources();
			@SuppressWarnings("unchecked")
			List<?> list = datasources.getContents();
			logger.debug("attemptToAddJNDIDataSourceForReportDataSource Start...");
			for(int i = 0 ; i < list.size(); i++)
			{
				if(list.get(i) instanceof OdaDataSourceHandle)
				{
					OdaDataSourceHandle odaSrcHdl = (OdaDataSourceHandle)list.get(i);
					Iterator<?> propIter = odaSrcHdl.getPropertyIterator();
					while(propIter.hasNext())
					{
						PropertyHandle propHdl = (PropertyHandle)propIter.next();
						if(propHdl.getPropertyDefn().getName().equals("org.eclipse.datatools.enablement.oda.xml"))
						{
							logger.debug("Using XML as data source " + propHdl.getPropertyDefn().getName());
							logger.debug("Using XML as data source with name " + propHdl.getStringValue());
						}
						else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaJndiName"))
						{
							//Set dataSource
							if (!jndiDataSource.equals(propHdl.getStringValue()))
							{
								propHdl.setStringValue(jndiDataSource);
								modified = true;
								// The modified flag set with this write makes the caller
								// reserialize the design.
								logger.debug("Updating data source for report " + reportDesignHandle.getName() + ": " + jndiDataSource);
							}
						}
						else if (propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaDriverClass")
							||
							propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaURL")
							||
							propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaUser")
							||
							propHdl.getPropertyDefn().getName().equalsIgnoreCase("odaPassword")
						)
						{
							if(propHdl.getStringValue() != null)
							{
								propHdl.setStringValue(null);
								modified = true;
							}
						}
					}
				}
			}
			logger.debug("attemptToAddJNDIDataSourceForReportDataSource Finish...");
			return modified;
		}
		catch (SemanticException se)
		{
			throw new ReportDesignFileException(se.getMessage(), se);
		}
		
	}
	/**
	 * Makes two passes over the report: scalar parameters that extend another parameter, carry
	 * custom XML containing "SelectorName=" and are typed integer are retyped to string; then each
	 * ODA data source property goes through sanitizeBIRTProperty. The result is serialized and its
	 * line endings converted to Unix form.
	 */
	@Override
	public String sanitizeReportDefinition(String reportName, String reportDefinition) throws ReportServiceException
	{
		String result;
		ReportDesignHandle reportDesignHandle = null;
		try
		{
			reportDesignHandle = reportDesignEngine.getReportDesignHandle(reportName, reportDefinition);
			List<?> parameterList = reportDesignHandle.getAllParameters();
			
			//Cleanse Selector Data Types
			for (Object parameter : parameterList)
			{
				if (parameter instanceof ScalarParameterHandle)
				{
					
					ScalarParameterHandle scalarParameterHandle = (ScalarParameterHandle) parameter;
					
					// All five conditions must hold; an integer parameter without "SelectorName="
					// in its custom XML keeps its type.
					if (
							scalarParameterHandle.getExtends() != null &&
							scalarParameterHandle.getCustomXml() != null &&
							scalarParameterHandle.getCustomXml().contains("SelectorName=") &&
							scalarParameterHandle.getStringProperty("dataType") != null &&
							"integer".equals(scalarParameterHandle.getStringProperty("dataType"))
					)
					{
						scalarParameterHandle.setStringProperty("dataType", "string");
					}

				}
			}
			SlotHandle datasources = reportDesignHandle.getDataSources();
			@SuppressWarnings("unchecked")
			List<?> list = datasources.getContents();
			for (Object element : list)
			{
				if (element instanceof OdaDataSourceHandle)
				{
					OdaDataSourceHandle dataSourceHandle = (OdaDataSourceHandle) element;
					Iterator<?> propIter = dataSourceHandle.getPropertyIterator();
					while (propIter.hasNext())
					{
						PropertyHandle propertyHandle = (PropertyHandle) propIter.next();
						sanitizeBIRTProperty(dataSourceHandle, propertyHandle);
					}
				}
			}
			// Unlike the other methods, the handle is not closed on the success path; the finally
			// block closes it.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			reportDesignHandle.serialize(outputStream);
			result = outputStream.toString(Constants.ENCODING.name());
			result = StringUtil.convertEOLsToUnixFormat(result);
		}
		catch (SemanticException e)
		{
			throw new ReportServiceException("Could not sanitizeReportdefinition data for " + reportName, e);
		}
		catch (IOException e)
		{
			throw new ReportServiceException("Could not sanitizeReportdefinition data for " + reportName, e);
		}
		catch (Exception e)
		{
			throw new ReportServiceException("Could not sanitizeReportdefinition data for " + reportName, e);
		}
		finally
		{
			reportDesignHandle = cleanupReportDesignHandle(reportDesignHandle);
		}
		return result;
	}

	/**
	 * Library counterpart of sanitizeReportDefinition: only the data source properties are
	 * sanitized, since no parameter pass is made, and the result is decoded as UTF-8 with Unix
	 * line endings.
	 */
	@Override
	public String sanitizeLibraryDesign(String libraryName, String libraryDesign) throws ReportServiceException
	{
		String result;
		LibraryHandle libraryHandle = null;
		try
		{
			libraryHandle = reportDesignEngine.getReportLibraryDesignHandle(libraryName, libraryDesign);
			SlotHandle datasources = libraryHandle.getDataSources();
			@SuppressWarnings("unchecked")
			List<?> list = datasources.getContents();
			for (Object element : list)
			{
				if (element instanceof OdaDataSourceHandle)
				{
					OdaDataSourceHandle dataSourceHandle = (OdaDataSourceHandle) element;
					Iterator<PropertyHandle> propIter = dataSourceHandle.getPropertyIterator();
					while (propIter.hasNext())
					{
						PropertyHandle propertyHandle = propIter.next();
						sanitizeBIRTProperty(dataSourceHandle, propertyHandle);
					}
				}
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			libraryHandle.serialize(outputStream);
			// As in sanitizeReportDefinition, the handle is left open here and closed by the
			// finally block.
			result = outputStream.toString(Charsets.UTF_8.toString());
			result = StringUtil.convertEOLsToUnixFormat(result);
		}
		catch (SemanticException e)
		{
			throw new ReportServiceException("Could not sanitizeLibraryDesign data for " + libraryName, e);
		}
		catch (IOException e)
		{
			throw new ReportServiceException("Could not sanitizeLibraryDesign data for " + libraryName, e);
		}
		finally
		{
			libraryHandle = cleanupLibraryHandle(libraryHandle);
		}
		return result;
	}

	/**
	 * The branches are tested in order and at most one applies to each property. FILELIST is
	 * cleared only when the data source uses the XML extension; on a JDBC source it matches no
	 * branch and is kept. The JNDI name, URL, user and password are set to an empty string, not
	 * null as in addJNDIDataSource, and the driver class is left unchanged.
	 */
	private void sanitizeBIRTProperty(OdaDataSourceHandle dataSourceHandle, PropertyHandle propertyHandle)
			throws SemanticException
	{
		// --- Sanitize the FILELIST property of an XML data
		// source.
		if (dataSourceHandle.getExtensionID().equals("org.eclipse.datatools.enablement.oda.xml")
				&& propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("FILELIST"))
		{
			propertyHandle.clearValue();
		}
		// --- Sanitize the JNDI name.
		else if (propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaJndiName"))
		{
			propertyHandle.setStringValue("");
		}
		// ---Sanitize the JDBC URL and user name/password. The
		// connection is managed by the application,
		// not by the report.
		else if (propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaURL")
				|| propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaUser")
				|| propertyHandle.getPropertyDefn().getName().equalsIgnoreCase("odaPassword"))
		{
			propertyHandle.setStringValue("");
		}
	}
}
