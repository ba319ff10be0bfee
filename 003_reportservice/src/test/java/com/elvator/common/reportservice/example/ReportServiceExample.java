package com.elvator.common.reportservice.example;

import com.elvator.common.persistence.api.ParameterizedSqlVOX;
import com.elvator.common.reportservice.api.MultipleChoiceReportParameter;
import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportParameter;
import com.elvator.common.reportservice.api.SingleChoiceMultipleValueReportParameter;
import com.elvator.common.reportservice.impl.ComboBoxReportParameter;
import com.elvator.common.reportservice.impl.LibraryDesignVO;
import com.elvator.common.reportservice.impl.ReportDatasetParameterVO;
import com.elvator.common.reportservice.impl.ReportDatasetVO;
import com.elvator.common.reportservice.impl.ReportDesignVO;
import com.elvator.common.reportservice.impl.ReportEngineConfig;
import com.elvator.common.reportservice.impl.ReportParameterValueVO;
import com.elvator.common.reportservice.impl.ReportRunVO;
import com.elvator.common.reportservice.impl.ReportServiceImpl;
import com.elvator.common.reportservice.impl.TextBoxReportParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.eclipse.birt.core.framework.IPlatformContext;
import org.eclipse.birt.core.framework.PlatformFileContext;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Runs every operation of the report service on the sample designs, doing only the caller's part: the
 * engine configuration, the platform start and the JNDI data source. Writes its outputs to the
 * folder given as first argument (default target/example-output).
 */
public class ReportServiceExample {

	public static final String JNDI_NAME = "jdbc/reports";

	/** The SQL the stock data set runs after processing; the values go in as parameters. */
	public static final String STOCK_SQL = "select NAME, QTY, COUNTRY, CITY from ITEMS where QTY >= ? and COUNTRY = ? order by NAME";

	/** BIRT's loggers, held so the level set in main stays. */
	private static final Logger BIRT_LOGGER = Logger.getLogger("org.eclipse.birt");

	/**
	 * Set by start; null until start has run.
	 */
	private static JdbcDataSource database;

	/**
	 * The caller's engine settings: the samples folder as resource path, the JNDI name, a file
	 * platform context.
	 */
	public static class SampleEngineConfig implements ReportEngineConfig {
		@Override
		public File getResourcePath() {
			return samplesFolder();
		}

		@Override
		public String getJndiPlateauDataSource() {
			return JNDI_NAME;
		}

		@Override
		public IPlatformContext getPlatformContext() {
			return new PlatformFileContext();
		}
	}

	public static void main(String[] args) throws Exception {
		File out = new File(args.length > 0 ? args[0] : "target/example-output");
		out.mkdirs();
		start();
		// The level is set only after start, once the platform is up.
		BIRT_LOGGER.setLevel(Level.WARNING);
		try {
			ReportServiceImpl service = new ReportServiceImpl();
			String design = sample("sample.rptdesign");
			String xmlDesign = sample("xmldata.rptdesign");

			ReportDesignVO designVO = service.getReportDesignVO(design, libraries());
			print(designVO);

			System.out.println("sample.rptdesign uses an XML source: " + service.isReportUsesXMLDatasource(design, null)
					+ ", with lib.rptlibrary: " + service.isReportUsesXMLDatasource(design, libraries()));
			System.out.println("xmldata.rptdesign uses an XML source: " + service.isReportUsesXMLDatasource(xmlDesign, null));

			String processed = service.getProcessedReportDesign("sample", design, "en", libraries(),
					new ReportDatasetVO[] { stockDataset(5L, "DE") });
			write(new File(out, "sample-processed.rptdesign"), processed);
			run(service, processed, null, "HTML", new File(out, "sample.html"));
			run(service, processed, null, "PDF", new File(out, "sample.pdf"));
			run(service, xmlDesign, sample("items.xml"), "XLS", new File(out, "xmldata.xls"));
			run(service, xmlDesign, sample("items.xml"), "CSV", new File(out, "xmldata.csv"));

			write(new File(out, "sample-sanitized.rptdesign"), service.sanitizeReportDefinition("sample", design));
			write(new File(out, "lib-sanitized.rptlibrary"), service.sanitizeLibraryDesign("lib", sample("lib.rptlibrary")));
			System.out.println("Wrote sample-processed.rptdesign, sample.html, sample.pdf, xmldata.xls, xmldata.csv,"
					+ " sample-sanitized.rptdesign, lib-sanitized.rptlibrary to " + out.getAbsolutePath());
		} finally {
			// Shut down in finally, so that a failed step still stops the platform.
			ReportEngine.shutdownPlatform();
		}
	}

	/**
	 * Starts the platform with the sample configuration and binds an in-memory H2 database with an
	 * ITEMS table under the JNDI name.
	 */
	public static void start() throws Exception {
		// Set before the platform starts and before any InitialContext is made. With shared true,
		// every InitialContext sees the same bindings.
		System.setProperty("java.naming.factory.initial", "org.osjava.sj.memory.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		ReportEngine.initializePlatform(new SampleEngineConfig());
		database = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the data outlives this try block.
		database.setURL("jdbc:h2:mem:reports;DB_CLOSE_DELAY=-1");
		database.setUser("sa");
		try (Connection connection = database.getConnection()) {
			// "if not exists" and the delete let start run more than once in one JVM and still
			// leave exactly these four rows.
			connection.createStatement().execute("create table if not exists ITEMS(NAME varchar(20), QTY int, COUNTRY varchar(2), CITY varchar(20))");
			connection.createStatement().execute("delete from ITEMS");
			PreparedStatement insert = connection.prepareStatement("insert into ITEMS values (?, ?, ?, ?)");
			// With the sample values (minQty 5, country DE), bolt and nut pass the stock SQL, gear
			// fails on quantity and cog fails on country.
			for (Object[] row : new Object[][] { { "bolt", 7, "DE", "Berlin" }, { "nut", 12, "DE", "Bonn" }, { "gear", 3, "DE", "Berlin" }, { "cog", 9, "FR", "Paris" } }) {
				for (int i = 0; i < row.length; i++) {
					insert.setObject(i + 1, row[i]);
				}
				insert.executeUpdate();
			}
		}
		bindDatabase();
	}

	/**
	 * Binds the database under the JNDI name. simple-jndi's shared memory context drops every
	 * binding when a context is closed, as BIRT does after each lookup, so it is bound again before
	 * each run that reads the database.
	 */
	public static void bindDatabase() throws Exception {
		new InitialContext().rebind(JNDI_NAME, database);
	}

	public static File samplesFolder() {
		// The samples are found through lib.rptlibrary on the class path. The URL's path is used
		// as a file path, so they must be a plain folder and not inside a jar.
		return new File(ReportServiceExample.class.getResource("/samples/lib.rptlibrary").getFile()).getParentFile();
	}

	public static String sample(String name) throws Exception {
		return new String(Files.readAllBytes(new File(samplesFolder(), name).toPath()), StandardCharsets.UTF_8);
	}

	public static List<LibraryDesignVO> libraries() throws Exception {
		LibraryDesignVO library = new LibraryDesignVO();
		library.setName("lib");
		library.setLibraryDesignXML(sample("lib.rptlibrary"));
		// Each call returns a new growable list holding one library named "lib".
		return new ArrayList<LibraryDesignVO>(Arrays.asList(library));
	}

	/** The stock data set with the stock SQL and its two values: the least quantity and a country. */
	public static ReportDatasetVO stockDataset(Object minQty, String country) {
		ArrayList<ReportDatasetParameterVO> values = new ArrayList<ReportDatasetParameterVO>();
		// The values are added in placeholder order: minQty for the first ? of STOCK_SQL, country
		// for the second.
		values.add(parameter("minQty", minQty));
		values.add(parameter("country", country));
		ReportDatasetVO dataset = new ReportDatasetVO();
		dataset.setName("dsStock");
		dataset.setParameterSQLVOX(new ParameterizedSqlVOX(STOCK_SQL, values));
		return dataset;
	}

	public static ReportDatasetParameterVO parameter(String name, Object value) {
		ReportDatasetParameterVO parameter = new ReportDatasetParameterVO();
		parameter.setParamName(name);
		parameter.setParamValue(value);
		return parameter;
	}

	/** The run settings for a design in the given format, with XML data when given. */
	public static ReportRunVO runVO(String name, String design, String xmlData, String format) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// ReportFormatID is the only parameter set; it chooses the output format, such as HTML,
		// PDF, XLS or CSV.
		params.put("ReportFormatID", format);
		ReportRunVO runVO = new ReportRunVO();
		runVO.setReportName(name);
		runVO.setReportDesign(design);
		// Null for designs that read the database rather than XML data.
		runVO.setXMLData(xmlData);
		runVO.setReportParams(params);
		return runVO;
	}

	private static void run(ReportServiceImpl service, String design, String xmlData, String format, File file) throws Exception {
		// Bound again before each run, because the previous run's lookup dropped the binding.
		bindDatabase();
		try (OutputStream stream = new FileOutputStream(file)) {
			service.runReport(runVO(file.getName(), design, xmlData, format), stream, JNDI_NAME);
		}
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void print(ReportDesignVO vo) {
		System.out.println("Report " + vo.getReportName() + ": title=" + vo.getTitle() + ", author=" + vo.getAuthor()
				+ ", created by=" + vo.getCreatedby() + ", description=" + vo.getDescription() + ", comments=" + vo.getComments());
		for (ReportParameter parameter : vo.getReportParameters()) {
			System.out.println("  parameter " + describe(parameter));
		}
		for (ReportDatasetVO dataset : vo.getDatasets()) {
			System.out.println("  data set " + dataset.getName() + ": " + dataset.getQuery());
		}
	}

	/**
	 * A parameter as one line: name, kind, data type, then its value or its choices (display
	 * text=value, * when selected) and a combo box's data set query.
	 */
	public static String describe(ReportParameter parameter) {
		// Example: "pSize (RadioButtonReportParameter, string) values=Small=S, Medium=M*".
		StringBuilder line = new StringBuilder(parameter.getName() + " (" + parameter.getClass().getSimpleName() + ", " + parameter.getDataType() + ")");
		if (parameter instanceof TextBoxReportParameter) {
			line.append(" value=").append(((TextBoxReportParameter) parameter).getValue());
		}
		// Choices come from either choice interface; other kinds give null and so list no values.
		List<ReportParameterValueVO> values = parameter instanceof MultipleChoiceReportParameter ? ((MultipleChoiceReportParameter) parameter).getValues()
				: parameter instanceof SingleChoiceMultipleValueReportParameter ? ((SingleChoiceMultipleValueReportParameter) parameter).getValues() : null;
		for (int i = 0; values != null && i < values.size(); i++) {
			ReportParameterValueVO value = values.get(i);
			line.append(i == 0 ? " values=" : ", ").append(value.getDisplayText()).append('=').append(value.getValue()).append(value.isSelected() ? "*" : "");
		}
		// Only combo boxes with a data set get the query appended.
		if (parameter instanceof ComboBoxReportParameter && ((ComboBoxReportParameter) parameter).getReportDatasetVO() != null) {
			line.append(" data set query=").append(((ComboBoxReportParameter) parameter).getReportDatasetVO().getQuery());
		}
		return line.toString();
	}
}
