/*
 * Runs a BIRT report design through one run-and-render task and writes the result to an output
 * stream that the caller supplies. Callers first fill params, output format, output stream and the
 * ReportRunVO through the setters, then call runReport. runReport dereferences the VO and the
 * format, so both must be set before the call. runReport builds the app context from optional XML
 * data plus the VO's context map, applies parameters and locale, picks render options by format
 * and runs the task. A debug text buffer is filled and logged before the run, then extended with
 * timing and logged again after the task is closed.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.exceptions.ExceptionUtils;
import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;
import com.elvator.common.reportservice.api.ReportEngine;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.HTMLServerImageHandler;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;

/**
 * Initializes parameters, output format and other Options and runs the birt
 * report
 */

public class ReportRunner
{

	private static final Logger logger = LoggerFactory.getLogger(ReportRunner.class);

	private static final String newLine = System.getProperty("line.separator");

	/**
	 * Holds the copy made by setParams; getParams exposes it read-only, so the task receives the
	 * values as they were when they were set.
	 */
	private HashMap<String, ?> params = new HashMap<String, Object>();

	private String outputFormat = null;

	private java.io.OutputStream outputStream = null;

	private static final long serialVersionUID = 1L;

	private ReportRunVO reportRunVO = null;

	/**
	 * Engine errors cancel the task and are rethrown as ReportEngineException, or as
	 * CustomReportTimeoutException when one is found among the causes.
	 */
	public void runReport(ReportEngine reportEngine, String reportDesignXML)
			throws ReportEngineException, CustomReportTimeoutException

	{

		Map<String, ?> parameters = getParams();

		IReportEngine iReportEngine = reportEngine.getIReportEngine();

		IReportRunnable iReportRunnable = reportEngine
				.getReportRunnableHandle(iReportEngine, reportDesignXML);

		IRunAndRenderTask task = iReportEngine
				.createRunAndRenderTask(iReportRunnable);

		// The start time is taken before logging and setup, so the reported duration covers
		// context and option preparation as well as task.run.
		long startTime = System.currentTimeMillis();

		StringBuffer loggerBuffer = new StringBuffer();

		try
		{
			loggerBuffer
					.append("==================Start debug information for BIRT Report  --> "
							+ reportRunVO.getReportName()
							+ " before report start========================")
					.append(newLine);

			loggerBuffer.append(
					"User Running the report --> "
							+ reportRunVO.getReportRunningUser()).append(
					newLine);

			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			Date date = new Date();

			loggerBuffer.append(
					"Report start execution time --> "
							+ dateFormat.format(date)).append(newLine);

			// The parameters logged are the ones the task is given.
			Iterator<? extends Map.Entry<String, ?>> iter = parameters.entrySet()
					.iterator();

			while (iter.hasNext())
			{

				Map.Entry<String, ?> entry = iter.next();

				// A null parameter value is logged as the text null rather than failing on
				// toString.
				String value = (entry.getValue() != null) ? entry.getValue()
						.toString() : "null";

				loggerBuffer.append(
						"Report Paramater name --> " + entry.getKey()
								+ "  value --> " + value).append(newLine);

			}

			if (reportRunVO.isBackGroundJob())
			{
				loggerBuffer.append("Report executed as a background job --> true").append(newLine);
			}
			else
			{
				loggerBuffer.append("Report executed as a background job --> false").append(newLine);
			}

			// The header already in the buffer says before report start; the finally block logs
			// the same buffer again with that phrase rewritten.
			logger.debug(loggerBuffer.toString()
					+ "==================End debug information for BIRT report --> "
					+ reportRunVO.getReportName()
					+ " before report start========================" + newLine);

			HashMap<String, Object> contextMap = new HashMap<String, Object>();

			if (reportRunVO.getXMLData() != null)
			{
				// The XML data string is encoded with Constants.ENCODING and handed to the BIRT
				// XML data source as a stream, with a closeInputStream flag set to true next to
				// it.
				ByteArrayInputStream is = new ByteArrayInputStream(
						reportRunVO.getXMLData().getBytes(
								Constants.ENCODING));

				contextMap.put("org.eclipse.birt.report.data.oda.xml.inputStream", is);

				contextMap.put("org.eclipse.birt.report.data.oda.xml.closeInputStream", Boolean.TRUE);

			}

			// These entries are applied after the XML entries, so a VO context map that carries
			// the same keys replaces them.
			if (reportRunVO.getContextMap() != null)
			{
				contextMap.putAll(reportRunVO.getContextMap());
			}

			task.setAppContext(contextMap);
			task.setParameterValues(parameters);
			task.validateParameters();

			if (getReportRunVO().getLocale() != null)
				task.setLocale(getReportRunVO().getLocale());

			// A generic RenderOption carries the output stream and the base URL; the HTML and PDF
			// branches wrap it, while the XLS and CSV branches configure it directly.
			IRenderOption options = new RenderOption();

			options.setOutputStream(outputStream);
			
			if( getReportRunVO().getBaseURL() != null )
			{
				options.setBaseURL(getReportRunVO().getBaseURL());
			}

			// Matching ignores case, so html or Pdf choose the same branch; a format matching none
			// of the four leaves the task without a render option from this code, and a null
			// format throws NullPointerException.
			if (getOutputFormat().equalsIgnoreCase("HTML"))
			{

				HTMLRenderOption htmlOptions = new HTMLRenderOption(options);
				htmlOptions.setOutputStream(outputStream);

				// Server-side image handling is configured only when both the image URL and the
				// image directory are present; otherwise HTML images keep the option defaults.
				if (getReportRunVO().getBaseImageURL() != null
						&& getReportRunVO().getImageOutputDirectory() != null)
				{

					HTMLServerImageHandler iHandler = new HTMLServerImageHandler();

					htmlOptions
							.setSupportedImageFormats("JPG;PNG;BMP;GIF");

					htmlOptions.setBaseImageURL(getReportRunVO()
							.getBaseImageURL());

					htmlOptions.setImageDirectory(getReportRunVO()
							.getImageOutputDirectory());

					htmlOptions.setImageHandler(iHandler);

				}

				// The output is a single unpaginated, left-to-right, non-embeddable HTML document.
				htmlOptions.setHtmlPagination(false);
				htmlOptions.setOutputFormat("HTML");
				htmlOptions.setHtmlRtLFlag(false);
				htmlOptions.setEmbeddable(false);
				task.setRenderOption(htmlOptions);

			}
			else if (getOutputFormat().equalsIgnoreCase("PDF"))
			{

				PDFRenderOption pdfOptions = new PDFRenderOption(options);

				pdfOptions.setOutputFormat("pdf");
				task.setRenderOption(pdfOptions);

			}
			else if (getOutputFormat().equalsIgnoreCase("XLS") )
			{

				options.setOutputFormat("XLS");
				// XLS output is set to a single page, with grid lines shown and empty rows
				// removed; these emitter options are passed by name.
				options.setOption("export_single_page", Boolean.TRUE);
				options.setOption("show_grid_lines", Boolean.TRUE);

				options.setOption("remove_empty_row", Boolean.TRUE);

				HTMLServerImageHandler iHandler = new HTMLServerImageHandler();

				options.setImageHandler(iHandler);
				options.setSupportedImageFormats("JPG;PNG;BMP;GIF");

				task.setRenderOption(options);

				
			}
			else if (getOutputFormat().equalsIgnoreCase("CSV"))
			{
				options.setOutputFormat("CSV");
				task.setRenderOption(options);
			}


			task.run();


		}
		catch (EngineException e)
		{

			// The task is cancelled before the causes are inspected; if timeoutError throws, the
			// ReportEngineException below is never built.
			task.cancel();
			timeoutError(e, loggerBuffer);

			throw new ReportEngineException("Error generating report + "
					+ reportRunVO.getReportName(), e);

		}
		finally
		{

			// This block runs after success, after either exception and after any unchecked
			// failure in the try, so the task is closed and the completion log is written.
			task.close();

			long endTime = System.currentTimeMillis();

			// The duration uses whole-second integer division: 2500 ms logs as 2 seconds, and
			// anything under 1000 ms logs as 0.
			loggerBuffer.append(
					"Report generation for BIRT report "
							+ reportRunVO.getReportName()
							+ " and run by "
							+ this.getReportRunVO().getReportRunningUser()
							+ " took --> " + ((endTime - startTime) / 1000) + " seconds")
					.append(newLine);

			loggerBuffer
					.append("==================End debug information for BIRT Report --> "
							+ reportRunVO.getReportName()
							+ " after report completion========================");

			// Any timeout note that timeoutError appended appears in this log before the timing
			// line.
			logger.debug(loggerBuffer.toString().replaceAll(
					"before report start", "after report completion"));

		}

	}

	/**
	 * @return Returns params.
	 */
	public Map<String, ?> getParams()
	{
		// Returns a read-only view over the copy kept by setParams.
		return Collections.unmodifiableMap(params);
	}

	/**
	 * @param params
	 *            The params to set.
	 */
	public void setParams(Map<String, ?> params)
	{
		// Copies the caller's map, so later changes to that map do not reach the report; null is
		// stored as null.
		this.params = params == null ? null : new HashMap<String, Object>(
				params);
	}

	public String getOutputFormat()
	{
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat)
	{
		this.outputFormat = outputFormat;
	}

	public java.io.OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutputStream(java.io.OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}

	public ReportRunVO getReportRunVO()
	{
		return reportRunVO;
	}

	public void setReportRunVO(ReportRunVO reportRunVO)
	{
		this.reportRunVO = reportRunVO;
	}
	
	/**
	 * Throws CustomReportTimeoutException when EngineException has this special
	 * exception in the causal chain.
	 * 
	 * @throws CustomReportTimeoutException
	 */
	private void timeoutError(EngineException e, StringBuffer loggerBuffer)
			throws CustomReportTimeoutException
	{
		
		// Asks ExceptionUtils for a CustomReportTimeoutException among the causes of e; null means
		// none was found, and the method returns normally.
		CustomReportTimeoutException cause = 
				ExceptionUtils.getRootCause(e, CustomReportTimeoutException.class);
		
		if ( cause != null)
		{
			loggerBuffer.append("TIMEOUT ERROR OCCURRED WHILE RUNNING " +
					"CUSTOM REPORT").append(newLine);
			
			// A new exception with a fixed message is thrown; neither the found cause nor e is
			// attached to it.
			throw new CustomReportTimeoutException("TIMEOUT ERROR OCCURRED " +
					"WHILE RUNNING CUSTOM REPORT");
		}
		
	}

}
