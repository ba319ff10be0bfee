/*
 * Opens BIRT report designs and libraries from XML strings held in memory. Each call builds its
 * own DesignConfig, DesignEngine and SessionHandle in the default ICU locale, encodes the XML with
 * Constants.ENCODING and opens it from a byte stream, so no BIRT state is shared between calls.
 * The two-argument design method reads its resource folder from the ReportEngine, so that engine
 * must be supplied by constructor or setter first.
 */
package com.elvator.common.reportservice.impl;

import com.ibm.icu.util.ULocale;
import com.elvator.common.core.api.servicelookup.ServiceLookupUtil;
import com.elvator.common.reportservice.api.ReportEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;

public class ReportDesignEngine {
	/**
	 * Stays null after the no-argument constructor until setReportEngine is called;
	 * getReportDesignHandle(String, String) then fails with a NullPointerException.
	 */
	private ReportEngine reportEngine; 

	public static ReportDesignEngine getInstance()
	{
		// Callers get the instance registered with the service lookup rather than constructing
		// one.
		return ServiceLookupUtil.lookup(ReportDesignEngine.class);
	}
	public ReportDesignEngine()
	{
		reportEngine = null;
	}

	public ReportDesignEngine(ReportEngine reportEngine)
	{
		this.reportEngine = reportEngine;
	}
	
	public void setReportEngine(ReportEngine reportEngine)
	{
		this.reportEngine = reportEngine;
	}
	
	public LibraryHandle getReportLibraryDesignHandle(String libraryName, String libraryDesignXML ) throws ReportDesignFileException 
	{
		try
		{

			DesignConfig designConfig = new DesignConfig();
			
			DesignEngine engine = new DesignEngine( designConfig );

			// A new session per call means handles returned by different calls belong to separate
			// sessions.
			SessionHandle session = engine.newSessionHandle(ULocale.getDefault());
			
			byte[] bytes = libraryDesignXML.getBytes(Constants.ENCODING);
			InputStream designStream = new ByteArrayInputStream(bytes);
			// open the library from the XML stream
			return session.openLibrary(libraryName, designStream );
		}
		catch (DesignFileException e) 
		{
			// The whole XML text goes into the message, so large designs produce long exception
			// messages.
			throw new ReportDesignFileException( "Problem getting library: " + libraryName + " XML: " + libraryDesignXML, e );
		}
	}
	public ReportDesignHandle getReportDesignHandle(String reportName, String reportDesignXML) throws ReportDesignFileException {
		
		ReportEngineConfig reportEngineConfig = reportEngine.getReportEngineConfig();
		File resourcePathFile = reportEngineConfig.getResourcePath();
        // Made absolute so a relative configured path resolves against the process working
        // directory.
        String resourcePath = resourcePathFile.getAbsolutePath();

		return getReportDesignHandle( reportName, reportDesignXML, resourcePath);
	}
	
	public ReportDesignHandle getReportDesignHandle(String reportName, String reportDesignXML, String resPath) throws ReportDesignFileException 
	{
		try
		{

			DesignConfig designConfig = new DesignConfig();
			
			DesignEngine engine = new DesignEngine( designConfig );

			SessionHandle session = engine.newSessionHandle(ULocale.getDefault());
			// Unlike the library method, the design session gets a resource folder for resolving
			// its resources.
			session.setResourceFolder(resPath);

			InputStream designStream = new ByteArrayInputStream(reportDesignXML.getBytes(Constants.ENCODING));
			// open the report design from the XML stream
			return session.openDesign( reportName, designStream );
		}
		catch (DesignFileException e) 
		{
			throw new ReportDesignFileException( "Problem getting report: " + reportName + " XML: " + reportDesignXML, e );
		}
		
	}

}
