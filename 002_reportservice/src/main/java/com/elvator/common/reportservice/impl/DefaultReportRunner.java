/*
 * Runs one BIRT report design and writes the rendered result to a caller's stream. The constructor
 * keeps the run settings, the design XML and an optional image stream factory. run takes an
 * IReportEngine from the ReportEngine singleton and builds a run-and-render task from the XML. It
 * gives that task an application context, parameter values, a locale and format-specific render
 * options, then executes it. The task is held in a volatile field so doCancel, called from another
 * thread, can stop a run in progress; however run ends, its finally block closes the task,
 * destroys the engine and logs timings, while timeoutError turns engine failures into aborted or
 * threshold-exceeded exceptions.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.StringUtil;
import com.elvator.common.core.api.util.exceptions.ExceptionHandler;
import com.elvator.common.core.api.util.exceptions.ExceptionUtils;
import com.elvator.common.db.api.SQLUtils;
import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;
import com.elvator.common.reportservice.api.ReportAbortedException;
import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportImageOutputStreamFactory;
import com.elvator.common.reportservice.api.ReportRunner;
import com.elvator.common.reportservice.api.ReportRuntimeException;
import com.elvator.common.reportservice.api.ReportThresholdExceededException;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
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

public class DefaultReportRunner implements ReportRunner {

	private static final Logger logger = LoggerFactory.getLogger(DefaultReportRunner.class);

	private static final String newLine = System.getProperty("line.separator");

	private final ReportRunVO reportRunVO;

	private final String reportDesignXML;

	/**
	 * Null until run creates the task, so doCancel has no effect before then; volatile so a
	 * cancelling thread sees the task written by the running thread.
	 */
	private volatile IRunAndRenderTask task;

	/**
	 * May be null; then images go through a plain HTMLServerImageHandler, otherwise through a
	 * StreamingServerImageHandler built on this factory.
	 */
	private final ReportImageOutputStreamFactory imageStreamFactory;

	public DefaultReportRunner(ReportRunVO reportRunVO, String reportDesignXML, ReportImageOutputStreamFactory imageStreamFactory) {
		this.reportRunVO = reportRunVO;
		this.reportDesignXML = reportDesignXML;
		this.imageStreamFactory = imageStreamFactory;
	}

	protected void doCancel() throws ReportEngineException {
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void run(OutputStream outputStream) throws ReportEngineException {

		// The same map is read again below as reportParams for logging; both come from
		// getReportParams.
		Map<String, ?> parameters = this.reportRunVO.getReportParams();

		ReportEngine reportEngine = ReportEngine.getInstance();
		IReportEngine iReportEngine = reportEngine.getIReportEngine();

		try {
			IReportRunnable iReportRunnable = reportEngine.getReportRunnableHandle(iReportEngine, reportDesignXML);

			task = iReportEngine.createRunAndRenderTask(iReportRunnable);
		} catch (ReportEngineException | RuntimeException e) {
			// This run's engine is otherwise destroyed only by the finally block below.
			iReportEngine.destroy();
			throw e;
		}

		// Taken after task creation, so the elapsed time logged at the end excludes loading the
		// design.
		long startTime = System.currentTimeMillis();

		// Collects the debug lines; the finally block extends this same buffer and logs it a
		// second time with its header text rewritten.
		StringBuffer loggerBuffer = new StringBuffer();

		try {

			loggerBuffer.append(("==================Start debug information for BIRT Report  --> "
					+ this.reportRunVO.getReportName() + " before report start========================")
							+ newLine);
			loggerBuffer.append(
					("User Running the report --> " + this.reportRunVO.getReportRunningUser()) + newLine);
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();
			loggerBuffer.append(("Report start execution time --> " + dateFormat.format(date)) + newLine);

			Map<String, Object> reportParams = this.reportRunVO.getReportParams();

			// Null parameter values are logged as the text null rather than failing on toString.
			for ( Iterator<Map.Entry<String,Object>> iter = reportParams.entrySet().iterator(); iter.hasNext(); ) {
				final Map.Entry<String,Object> entry = iter.next();
				final String value = entry.getValue() != null ? entry.getValue().toString() : "null";
				loggerBuffer.append(("Report Paramater name --> " + entry.getKey() + "  value --> " + value) + newLine);
			}
			
			if (this.reportRunVO.isBackGroundJob()) {
				loggerBuffer.append("Report executed as a background job --> true" + newLine);
			} else {
				loggerBuffer.append("Report executed as a background job --> false" + newLine);
			}			
			
			logger.info("Starting report {}, background job == {}",
					new Object[]{this.reportRunVO.getReportName(), Boolean.valueOf(reportRunVO.isBackGroundJob())});
			
			logger.debug(loggerBuffer.toString() + ("==================End debug information for BIRT report --> "
					+ this.reportRunVO.getReportName() + " before report start========================")
							+ newLine);
			
			
			// Create the map that will be passed as the appContext Map
			HashMap<String, Object> contextMap = new HashMap<String, Object>();

			// Add some info to the contextMap if this is an xml report


			if (reportRunVO.getXMLData() != null) {

				// The XML data is encoded with Constants.ENCODING and handed to BIRT's XML data
				// driver as an input stream under its app-context key, with the companion flag set
				// so the driver closes the stream.
				ByteArrayInputStream is = new ByteArrayInputStream(reportRunVO.getXMLData().getBytes(Constants.ENCODING));
				contextMap.put("org.eclipse.birt.report.data.oda.xml.inputStream", is);
				contextMap.put("org.eclipse.birt.report.data.oda.xml.closeInputStream", Boolean.TRUE);
			}

			// copy the caller's context entries
			if (reportRunVO.getContextMap() != null) {
				// Added after the XML entries, so a caller entry with the same key replaces them.
				contextMap.putAll(reportRunVO.getContextMap());
			}

			task.setAppContext(contextMap);
			task.setParameterValues(parameters);
			// Validation follows the setters so it sees these values and this app context.
			task.validateParameters();

			// Without a locale the task keeps its default.
			if (reportRunVO.getLocale() != null) {
				task.setLocale(reportRunVO.getLocale());
			}

			// Set up render options

			final IRenderOption options = new RenderOption();
			options.setOutputStream(outputStream);

			if (reportRunVO.getBaseURL() != null) {
				options.setBaseURL(reportRunVO.getBaseURL());
			}

			// Matched case-insensitively below; a format matching none of HTML, PDF, XLS or CSV
			// leaves the task without a render option from this method before it runs.
			String outputFormat = reportRunVO.getReportFormat();

			if (outputFormat.equalsIgnoreCase(Constants.REPORT_OUTPUT_FORMAT_HTML))
			{
				final HTMLRenderOption htmlOptions = new HTMLRenderOption(options);
				htmlOptions.setOutputStream(outputStream);

				// Images are configured only when both a base URL and a directory are given; with
				// either missing, this method gives the HTML options no image handler.
				if (reportRunVO.getBaseImageURL() != null && reportRunVO.getImageOutputDirectory() != null) {

					final HTMLServerImageHandler iHandler;
					if (imageStreamFactory == null) {
						iHandler = new HTMLServerImageHandler();
					} else {
						iHandler = new StreamingServerImageHandler(imageStreamFactory);
					}

					htmlOptions.setSupportedImageFormats("JPG;PNG;BMP;GIF");
					htmlOptions.setBaseImageURL(reportRunVO.getBaseImageURL());
					htmlOptions.setImageDirectory(reportRunVO.getImageOutputDirectory());
					htmlOptions.setImageHandler(iHandler);
				}

				// One unpaginated, left-to-right HTML document, written as a full page rather than
				// an embeddable fragment.
				htmlOptions.setHtmlPagination(false);
				htmlOptions.setOutputFormat("html");
				htmlOptions.setHtmlRtLFlag(false);
				htmlOptions.setEmbeddable(false);

				task.setRenderOption(htmlOptions);

			}
			else if (outputFormat.equalsIgnoreCase(Constants.REPORT_OUTPUT_FORMAT_PDF)) {
				// Zero or a negative count leaves pages uncapped; 200 becomes the option string
				// "200". When the engine's message mentions the pdf page count limit, timeoutError
				// reports the failure as ReportThresholdExceededException.
				if (reportRunVO.getPdfMaxPageCount() > 0L) {
					options.setOption("maxPageCount", Long.valueOf(reportRunVO.getPdfMaxPageCount()).toString());
				}
				final PDFRenderOption pdfOptions = new PDFRenderOption(options);
				pdfOptions.setOutputFormat("pdf");
				task.setRenderOption(pdfOptions);
			}
			else if (outputFormat.equalsIgnoreCase(Constants.REPORT_OUTPUT_FORMAT_XLS))
			{
				// Excel output uses the base options directly and always gets an image handler,
				// unlike HTML, which needs a base URL and a directory.
				options.setOutputFormat("XLS");
				options.setOption("export_single_page", Boolean.TRUE);
				options.setOption("show_grid_lines", Boolean.TRUE);
				options.setOption("remove_empty_row", Boolean.TRUE);

				final HTMLServerImageHandler iHandler;
				if (imageStreamFactory == null) {
					iHandler = new HTMLServerImageHandler();
				} else {
					iHandler = new StreamingServerImageHandler(imageStreamFactory);
				}
				options.setImageHandler(iHandler);
				options.setSupportedImageFormats("JPG;PNG;BMP;GIF");
				task.setRenderOption(options);
			} 
			else if (outputFormat.equalsIgnoreCase(Constants.REPORT_OUTPUT_FORMAT_CSV))
			{
				options.setOutputFormat("CSV");
				task.setRenderOption(options);
			}
			
			task.run();					

		} catch (EngineException e) {

			// May throw a more specific exception, skipping the cancel and wrap below; the finally
			// block still closes the task and destroys the engine. If it returns, the failure is
			// wrapped as ReportEngineException.
			timeoutError(e, loggerBuffer);

			task.cancel();
			
			throw new ReportEngineException("Error generating report " + reportRunVO.getReportName(), e);

		} catch (Exception e) {
			// Exceptions thrown from the EngineException handler above do not reach this handler,
			// so ReportAbortedException and ReportThresholdExceededException leave run unwrapped.
			boolean wasInterrupted = Thread.interrupted(); // Ensure the flag is cleared
			if (wasInterrupted) {
				logger.debug("Clearing interrupt flag on report thread");
			}
			task.cancel();
			throw new ReportEngineException("Error generating report " + reportRunVO.getReportName(), e);
		} catch (Error e) {
			boolean wasInterrupted = Thread.interrupted(); // Ensure the flag is cleared
			if (wasInterrupted) {
				logger.debug("Clearing interrupt flag on report thread");
			}
			// Errors are rethrown unchanged after the task is cancelled.
			task.cancel();
			throw e;
		} finally {
			// Cleared again here because the try body can also end normally or through a handler
			// that did not clear it.
			boolean wasInterrupted = Thread.interrupted(); // Ensure the flag is cleared
			if (wasInterrupted) {
				logger.debug("Clearing interrupt flag on report thread");
			}
			// Close and destroy each have their own try, so a failure in one still lets the other
			// run, and neither replaces an exception already leaving run.
			try {
				task.close();
			} catch (Exception e) {
				ExceptionHandler.handleSecondaryException(e);
			}			
			try {
				logger.info("Destroying report engine instance");
				iReportEngine.destroy();
			} catch (Exception e) {
				ExceptionHandler.handleSecondaryException(e);
			}
						
			// Whole seconds by integer division, so 2,999 ms logs as 2.
			long endTime = System.currentTimeMillis();
			loggerBuffer.append(("Report generation for BIRT report " + this.reportRunVO.getReportName()
					+ "and run by " + this.reportRunVO.getReportRunningUser()
					+ " took --> " + (endTime - startTime) / 1000 + " seconds") + newLine);
			loggerBuffer.append(
					("==================End debug information for BIRT Report --> "
							+ this.reportRunVO.getReportName()
							+ " after report completion========================"));

			// Rewrites the header added before the run so the second log entry reads as after
			// completion.
			logger.debug(loggerBuffer.toString().replaceAll("before report start", "after report completion"));
		}
		// Reached only when run completes without throwing.
		logger.info("End report {}, background job == {}",
				new Object[]{this.reportRunVO.getReportName(), Boolean.valueOf(reportRunVO.isBackGroundJob())});
	}


	/**
	 * Classifies an engine failure and either throws or returns, after clearing the interrupt
	 * flag. A ReportRuntimeException root cause is rethrown as is. An InterruptedException or
	 * IndexOutOfBoundsException root cause becomes ReportAbortedException, as does an SQLException
	 * that SQLUtils reports as a cancelled operation. An IllegalStateException whose message
	 * contains pdf page count limit, in any letter case, becomes ReportThresholdExceededException.
	 * Anything else returns normally so run wraps it.
	 */
	private void timeoutError(Exception e, StringBuffer loggerBuffer) {
		
		Thread.interrupted(); // clear
		
		Throwable cause = ExceptionUtils.getRootCause(e);

		if (cause instanceof ReportRuntimeException) {
			throw (ReportRuntimeException) cause;
		}
		
		SQLException sqlException = ExceptionUtils.getRootCause(e, SQLException.class);


		if ((cause instanceof InterruptedException) || (cause instanceof IndexOutOfBoundsException) || 

				(sqlException != null && SQLUtils.isOperationCancelledError(sqlException) )  ) {
			
			// Appended before throwing so the marker appears in the debug output that run's
			// finally block logs.
			loggerBuffer.append("TIMEOUT ERROR OCCURRED WHILE RUNNING CUSTOM REPORT").append(newLine);
			throw new ReportAbortedException("Report was cancelled");	 		
 		} else {			
			IllegalStateException ise = ExceptionUtils.getRootCause(e,IllegalStateException.class);
		 	if ( ise != null && ise.getMessage() != null  && 
		 			StringUtil.toLowerCase(ise.getMessage()).contains("pdf page count limit")) { 
				loggerBuffer.append("PAGE LIMIT EXCEEDED ERROR OCCURRED WHILE RUNNING CUSTOM REPORT").append(newLine);
				throw new ReportThresholdExceededException(ReportThresholdExceededException.Type.PageLimit, "Page limit exceeded");
		 	}
		}
	}
	
	protected String getReportName() {
		return reportRunVO.getReportName();
	}
	
	
}
