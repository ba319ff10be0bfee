/*
 * Sets up and exercises the report service the way a caller would, and supplies helpers that the
 * service's tests reuse. start copies two libraries into the engine's resource folder, starts the
 * platform, fills an in-memory H2 table and binds it under JNDI_NAME, then returns a service. main
 * reads the design's description, builds a processed design with a parameterized data set, renders
 * it as HTML, PDF and CSV, then tries a page-limited PDF and writes a sanitized design. bind must
 * run before each call that reads data, and shutdownPlatform comes last.
 */
package com.elvator.common.reportservice.example;

import com.elvator.common.persistence.api.ParameterizedSqlVOX;
import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportImageOutputStreamFactory;
import com.elvator.common.reportservice.api.ReportParameter;
import com.elvator.common.reportservice.api.ReportThresholdExceededException;
import com.elvator.common.reportservice.impl.LibraryDesignVO;
import com.elvator.common.reportservice.impl.ReportDatasetParameterVO;
import com.elvator.common.reportservice.impl.ReportDatasetVO;
import com.elvator.common.reportservice.impl.ReportDesignVO;
import com.elvator.common.reportservice.impl.ReportEngineConfig;
import com.elvator.common.reportservice.impl.ReportRunVO;
import com.elvator.common.reportservice.impl.ReportServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.eclipse.birt.core.framework.IPlatformContext;
import org.eclipse.birt.core.framework.PlatformFileContext;
import org.eclipse.birt.report.engine.api.HTMLRenderContext;
import org.h2.jdbcx.JdbcDataSource;

/**
 * The caller's part of the report service: engine configuration, image factory and the JNDI data
 * source (an in-memory H2 database), then one design with a library taken through every call.
 * The outputs go to target/example.
 */
public class Example {

	/**
	 * Used for the JNDI binding, returned by Config, and passed to runReport, so the three always
	 * agree.
	 */
	public static final String JNDI_NAME = "jdbc/reports";

	/**
	 * The engine's temp folder; libraries are read from its "resources" folder.
	 */
	public static class Config implements ReportEngineConfig {
		private final File tempDir;

		public Config(File tempDir) {
			this.tempDir = tempDir;
		}

		public File getTempDir() {
			return tempDir;
		}

		public File getResourcePath() {
			// A new File on each call, always inside the temp folder. start writes the libraries
			// here.
			return new File(tempDir, "resources");
		}

		public String getJndiPlateauDataSource() {
			return JNDI_NAME;
		}

		public IPlatformContext getPlatformContext() {
			// A new file-based platform context on each call.
			return new PlatformFileContext();
		}
	}

	/**
	 * Writes each image to a file named by its record id.
	 */
	public static class Images implements ReportImageOutputStreamFactory {
		private final File dir;

		public Images(File dir) {
			this.dir = dir;
			dir.mkdirs();
		}

		public OutputStream createImageOutputStream(String id, String type) throws IOException {
			// The type is ignored and the file is named by the id alone, so a repeated id
			// overwrites the same file.
			return new FileOutputStream(new File(dir, id));
		}

		public String generateRecordID(int productID) {
			// For example, productID 1 gives "image1", the file main looks for after rendering.
			return "image" + productID;
		}
	}

	/**
	 * Public so that tests can query the database directly. It also serves as the marker that
	 * setup has already run.
	 */
	public static JdbcDataSource dataSource;

	/**
	 * Starts the platform and fills the database on the first call; binds the data source.
	 */
	public static synchronized ReportServiceImpl start(File dir) throws Exception {
		// Platform start and table creation happen once per JVM. Later calls reuse them, ignore
		// their dir, and only rebind and create a new service.
		if (dataSource == null) {
			Config config = new Config(dir);
			config.getResourcePath().mkdirs();
			// Read from the classpath root and written as files, because the engine reads
			// libraries from its resource folder.
			Files.writeString(new File(config.getResourcePath(), "stocklib.rptlibrary").toPath(), read("stocklib.rptlibrary"));
			Files.writeString(new File(config.getResourcePath(), "lib.rptlibrary").toPath(), read("samples/lib.rptlibrary"));
			ReportEngine.initializePlatform(config);
			dataSource = new JdbcDataSource();
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection
			// closes. Without it the table would vanish when the block below ends.
			dataSource.setURL("jdbc:h2:mem:stock;DB_CLOSE_DELAY=-1");
			try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
				s.execute("create table ITEMS(NAME varchar(20), QTY int, COUNTRY varchar(2), CITY varchar(20))");
				// Four rows. With minQty 10 as in main, QTY > 10 keeps nut, gear and washer.
				s.execute("insert into ITEMS values ('bolt', 7, 'DE', 'Berlin'), ('nut', 12, 'FR', 'Paris'),"
						+ " ('gear', 40, 'DE', 'Bonn'), ('washer', 25, 'IT', 'Rome')");
			}
		}
		bind();
		return ReportServiceImpl.createInitializedInstance();
	}

	/**
	 * BIRT closes its naming context after each lookup and simple-jndi then drops the bindings, so
	 * the data source is bound again before each call that reads data.
	 */
	public static void bind() throws Exception {
		new InitialContext().rebind(JNDI_NAME, dataSource);
	}

	public static String read(String resource) throws IOException {
		// The leading slash makes the name absolute on the classpath. The text is decoded as
		// UTF-8.
		try (InputStream in = Example.class.getResourceAsStream("/" + resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static LibraryDesignVO library(String name, String resource) throws IOException {
		LibraryDesignVO library = new LibraryDesignVO();
		library.setName(name);
		library.setLibraryDesignXML(read(resource));
		return library;
	}

	/**
	 * A run in the given format with images under the base URL "images"; params are name, value
	 * pairs.
	 */
	public static ReportRunVO run(String design, String format, Object... params) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ReportFormatID", format);
		// params are read in pairs. For example, "pSelector", 1 puts pSelector=1; a later pair
		// with the same name overwrites the earlier one, ReportFormatID included.
		for (int i = 0; i < params.length; i += 2) {
			values.put((String) params[i], params[i + 1]);
		}
		// The base image URL is set both on the HTML render context in the context map and on the
		// run itself.
		HTMLRenderContext renderContext = new HTMLRenderContext();
		renderContext.setBaseImageURL("images");
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("HTML_RENDER_CONTEXT", renderContext);
		ReportRunVO run = new ReportRunVO();
		run.setReportName("stock");
		run.setReportDesign(design);
		run.setReportParams(values);
		run.setContextMap(context);
		run.setBaseImageURL("images");
		run.setImageOutputDirectory("images");
		return run;
	}

	public static ReportDatasetVO dataSet(String name, String sql, Object... params) {
		ArrayList<ReportDatasetParameterVO> values = new ArrayList<ReportDatasetParameterVO>();
		// Each name, value pair becomes one named parameter of the SQL, in the given order.
		for (int i = 0; i < params.length; i += 2) {
			ReportDatasetParameterVO value = new ReportDatasetParameterVO();
			value.setParamName((String) params[i]);
			value.setParamValue(params[i + 1]);
			values.add(value);
		}
		ReportDatasetVO dataSet = new ReportDatasetVO();
		dataSet.setName(name);
		dataSet.setParameterSQLVOX(new ParameterizedSqlVOX(sql, values));
		return dataSet;
	}

	public static void main(String[] args) throws Exception {
		// Only warnings and worse from the root logger, so the printed lines stay readable.
		Logger.getLogger("").setLevel(Level.WARNING);
		// simple-jndi's in-memory context, shared so every InitialContext sees the same bindings.
		System.setProperty("java.naming.factory.initial", "org.osjava.sj.memory.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		// A sibling "example" folder of the code's location; for target/test-classes that is
		// target/example.
		File out = new File(new File(Example.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "example");
		ReportServiceImpl service = start(out);
		String design = read("stock.rptdesign");
		List<LibraryDesignVO> libraries = List.of(library("stocklib", "stocklib.rptlibrary"));

		ReportDesignVO vo = service.getReportDesignVO(design, libraries);
		// Takes the first data set, so the design must declare at least one.
		System.out.println("Design \"" + vo.getTitle() + "\", data set " + vo.getDatasets().get(0).getName() + ": " + vo.getDatasets().get(0).getQuery());
		for (ReportParameter parameter : vo.getReportParameters()) {
			System.out.println("  parameter " + parameter.getName() + ": " + parameter.getClass().getSimpleName() + ", " + parameter.getDataType());
		}
		System.out.println("Uses an XML data source: " + service.isReportUsesXMLDatasource(design, libraries));

		// The ? is bound to minQty, given as a Long.
		ReportDatasetVO stock = dataSet("dsStock", "select NAME, QTY, sysdate as SEEN from ITEMS where QTY > ? order by NAME", "minQty", Long.valueOf(10));
		String processed = service.getProcessedReportDesign("stock", design, "en_US", libraries, new ReportDatasetVO[] {stock});
		// Printed after getProcessedReportDesign, so it shows the SQL that the VOX holds once that
		// call has returned.
		System.out.println("Data set dsStock takes: " + stock.getParameterSQLVOX().getSQL() + " (minQty = 10)");
		write(out, "stock-processed.rptdesign", processed);

		for (String format : new String[] {"HTML", "PDF", "CSV"}) {
			File file = new File(out, "stock." + format.toLowerCase());
			try (OutputStream os = new FileOutputStream(file)) {
				// Bound again before every render, as bind's comment explains.
				bind();
				// Each format goes to its own file, with images written through a new Images
				// factory.
				service.runReport(run(processed, format, "pSelector", 1, "pCount", 2, "pOwn", 3), os, JNDI_NAME, new Images(new File(out, "images")));
			}
			System.out.println("Wrote " + file);
		}
		// Written by the factory under the record id that generateRecordID returned.
		File image = new File(out, "images/image1");
		System.out.println("Wrote " + image + " (" + image.length() + " bytes): the design's image, through the factory");

		System.out.println("PDF with at most 1 page (BIRT logs the emitter's error):");
		ReportRunVO limited = run(processed, "PDF", "pSelector", 1, "pCount", 2, "pOwn", 3);
		// The exception is printed only if the limit is hit. A PDF of one page or fewer prints
		// nothing.
		limited.setPdfMaxPageCount(1);
		try {
			bind();
			// No image factory is given for this run, and the output goes to memory only.
			service.runReport(limited, new ByteArrayOutputStream(), JNDI_NAME, null);
		} catch (ReportThresholdExceededException e) {
			System.out.println("  " + e.getClass().getSimpleName() + " " + e.getType() + ": " + e.getMessage());
		}

		write(out, "stock-sanitized.rptdesign", service.sanitizeReportDefinition("stock", design));
		ReportEngine.shutdownPlatform();
	}

	private static void write(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		System.out.println("Wrote " + file);
	}
}
