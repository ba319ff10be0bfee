/*
 * Parses report design and library XML strings into BIRT model handles. Each call builds its own
 * DesignConfig, DesignEngine and session at the default ICU locale, then encodes the XML with
 * Constants.ENCODING and opens it from memory. The two-argument design overload takes its resource
 * folder from the ReportEngine singleton's configuration. Parse failures are wrapped in
 * ReportDesignFileException together with the name and the full XML.
 */
package com.elvator.common.reportservice.impl;

import com.ibm.icu.util.ULocale;
import com.elvator.common.reportservice.api.ReportEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;

/**
 * Opens BIRT report design and library handles from their XML.
 */
public class ReportDesignEngine {

	/**
	 * Returns a new object on every call; the class has no fields, so all instances behave the
	 * same.
	 */
	public static ReportDesignEngine getInstance() {
		return new ReportDesignEngine();
	}

	/**
	 * Unlike the design path, this sets no resource locator or resource folder on the session.
	 */
	public LibraryHandle getReportLibraryDesignHandle(String libraryName,
			String libraryDesignXML) throws ReportDesignFileException {
		try {
			DesignConfig designConfig = new DesignConfig();
			DesignEngine engine = new DesignEngine(designConfig);

			// Indicates the locale used by the new session.
			SessionHandle session = engine.newSessionHandle(ULocale
					.getDefault());

			// get the library handle
			byte[] bytes = libraryDesignXML.getBytes(Constants.ENCODING);
			InputStream designStream = new ByteArrayInputStream(bytes);
			return session.openLibrary(libraryName, designStream);
		} catch (DesignFileException e) {
			// The message carries the whole library XML, so it can be very long.
			throw new ReportDesignFileException("Problem getting library: "
					+ libraryName + " XML: " + libraryDesignXML, e);
		}

	}

	public ReportDesignHandle getReportDesignHandle(String reportName,
			String reportDesignXML) throws ReportDesignFileException {

		ReportEngine reportEngine = ReportEngine.getInstance();
		ReportEngineConfig reportEngineConfig = reportEngine.getReportEngineConfig();
		File resourcePathFile = reportEngineConfig.getResourcePath();
		// The absolute path keeps the resource folder from depending on the process working
		// directory.
		String resourcePath = resourcePathFile.getAbsolutePath();
		return getReportDesignHandle(reportName, reportDesignXML, resourcePath);

	}
	
	public ReportDesignHandle getReportDesignHandle(String reportName,
			String reportDesignXML, String resPath) throws ReportDesignFileException {

		ReportDesignHandle result = null;
		try {
			DesignConfig designConfig = new DesignConfig();
			DefaultResourceLocator resourceLocator = new DefaultResourceLocator();
			// This locator works with the session resource folder set below to find the resources
			// and libraries the design refers to.
			designConfig.setResourceLocator(resourceLocator);
			DesignEngine engine = new DesignEngine(designConfig);

			// Indicates the locale used by the new session.
			SessionHandle session = engine.newSessionHandle(ULocale
					.getDefault());
			session.setResourceFolder(resPath);
			
			InputStream designStream = new ByteArrayInputStream(reportDesignXML.getBytes(Constants.ENCODING));
			// The report name identifies the design within the session, while its content comes
			// only from the in-memory stream.
			result = session.openDesign(reportName, designStream);

		} catch (DesignFileException e) {
			throw new ReportDesignFileException("Problem getting report: "
					+ reportName + " XML: " + reportDesignXML, e);
		}
		return result;

	}

}
