/*
 * Exercises each public operation of ReportServiceImpl against sample designs and libraries,
 * calling it the way the Example class does. One service instance is built once in start and
 * shared by every test. bind runs before each test and again inside render before every runReport
 * call. Rendered output becomes comparable text through helpers: text strips HTML, pdfText pipes
 * PDF bytes through the external pdftotext tool, and xpath evaluates an expression against a
 * processed design string. The tests then check parameter kinds, dataset rewriting, JNDI
 * substitution, sanitizing, engine start and stop, and item event handlers.
 */
package com.elvator.common.reportservice.impl;

import static com.elvator.common.reportservice.example.Example.dataSet;
import static com.elvator.common.reportservice.example.Example.library;
import static com.elvator.common.reportservice.example.Example.read;
import static com.elvator.common.reportservice.example.Example.run;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvator.common.core.api.util.ReflectionUtils;
import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportImageOutputStreamFactory;
import com.elvator.common.reportservice.api.ReportOperatorCommandBIRTAdapter;
import com.elvator.common.reportservice.api.ReportParameter;
import com.elvator.common.reportservice.example.Example;
import com.lowagie.text.FontFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;
import org.eclipse.birt.report.engine.api.script.instance.ITextItemInstance;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Each service operation, called as its caller does (see Example).
 */
public class ReportServiceImplTest {

	/**
	 * Made absolute once; start hands it to the service, and both the runReport image directory
	 * and each fontDir temporary directory are created beneath it.
	 */
	static final File DIR = new File("target/test-reports").getAbsoluteFile();

	/**
	 * Set once in start and shared by every test, so a test that shuts the platform down, as
	 * engineLifecycle does, must bring it back up for the tests after it.
	 */
	static ReportServiceImpl service;

	@BeforeClass
	public static void start() throws Exception {
		service = Example.start(DIR);
	}

	@Before
	public void bind() throws Exception {
		// Runs before each test; render also calls it right before each runReport, so a test that
		// renders several times binds again before every run.
		Example.bind();
	}

	/**
	 * Renders one run into memory and returns the bytes; images may be null, as the PDF, XLS and
	 * CSV runs pass, while the HTML run in runReport passes an Example.Images writing into
	 * DIR/images.
	 */
	static byte[] render(ReportRunVO run, ReportImageOutputStreamFactory images) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Example.bind();
		service.runReport(run, out, Example.JNDI_NAME, images);
		return out.toByteArray();
	}

	static String text(byte[] html) {
		// The first regex removes whole style blocks, with (?s) letting the dot span newlines, and
		// every other tag, each replaced by a space; the second collapses whitespace runs to one
		// space. So "<td>gear</td><td>40</td>" becomes " gear 40 ", which is why the assertions
		// search for words padded with spaces.
		return new String(html, UTF_8).replaceAll("(?s)<style.*?</style>|<[^>]+>", " ").replaceAll("\\s+", " ");
	}

	static String pdfText(byte[] pdf) throws Exception {
		// Needs pdftotext on the PATH; the two "-" arguments read the PDF from stdin and write
		// text to stdout, and -layout keeps each row's columns on one line so "gear 40" stays
		// together.
		Process process = new ProcessBuilder("pdftotext", "-layout", "-", "-").start();
		// The stdin pipe is closed by try-with-resources before stdout is read, which tells
		// pdftotext its input has ended.
		try (OutputStream in = process.getOutputStream()) {
			in.write(pdf);
		}
		return new String(process.getInputStream().readAllBytes(), UTF_8);
	}

	static String xpath(String xml, String expression) throws Exception {
		// Parses the XML afresh on each call with a default builder, which is not namespace aware,
		// so expressions use bare names such as /report. The result is the string value, empty if
		// nothing matches, and concat lets one call check several nodes at once.
		return XPathFactory.newInstance().newXPath().evaluate(expression,
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
	}

	static File fontDir() throws Exception {
		// Each call creates a new uniquely named directory under DIR and copies the system DejaVu
		// Sans file into it, so the test relies on that font being installed at that path.
		File dir = Files.createTempDirectory(DIR.toPath(), "fonts").toFile();
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), dir.toPath().resolve("DejaVuSans.ttf"));
		return dir;
	}

	static List<LibraryDesignVO> sampleLibraries() throws Exception {
		// Returns a new mutable list on every call, so one test's use of it does not carry over to
		// another.
		return new ArrayList<LibraryDesignVO>(List.of(library("lib", "samples/lib.rptlibrary")));
	}

	static String stock() throws Exception {
		// Builds the processed stock design shared by runReport and engineLifecycle: one stocklib
		// library and the dsStock dataset, whose single ? is bound to minQty 10, so only rows with
		// QTY above 10 are selected.
		return service.getProcessedReportDesign("stock", read("stock.rptdesign"), "en_US", List.of(library("stocklib", "stocklib.rptlibrary")),
				new ReportDatasetVO[] {dataSet("dsStock", "select NAME, QTY, sysdate as SEEN from ITEMS where QTY > ? order by NAME", "minQty", 10L)});
	}

	@Test
	public void designVO() throws Exception {
		// The expected string pins both order and kind, the kind being the class simple name minus
		// "ReportParameter", so TextBoxReportParameter reads TextBox. ReportDestinationType and
		// ReportFormatID are the built-ins the service inserts after the third design parameter.
		ReportDesignVO vo = service.getReportDesignVO(read("samples/sample.rptdesign"), sampleLibraries());
		StringBuilder parameters = new StringBuilder();
		for (ReportParameter parameter : vo.getReportParameters()) {
			parameters.append(parameter.getName()).append(':').append(parameter.getClass().getSimpleName().replace("ReportParameter", "")).append(' ');
		}
		assertEquals("Stock report", vo.getTitle());
		assertEquals("pName:TextBox pColor:ListBoxSingleChoice pItem:ListBoxSingleChoice ReportDestinationType:ListBoxSingleChoice"
				+ " ReportFormatID:ListBoxSingleChoice pPick:ComboBox pSize:RadioButton pShowAll:CheckBox pRegion:ListBoxSingleChoice"
				+ " pCountry:ListBoxSingleChoice pCity:ListBoxSingleChoice ", parameters.toString());
		assertEquals("World", ((TextBoxReportParameter) vo.getReportParameters().get(0)).getDefaultValueAsObject());
		// Index 5 is pPick in the order above; it carries its dataset query and is not static.
		// Index 8, pRegion, has fixed values with north preselected.
		ComboBoxReportParameter pick = (ComboBoxReportParameter) vo.getReportParameters().get(5);
		assertEquals("select NAME, QTY, COUNTRY, CITY from ITEMS order by NAME", pick.getReportDatasetVO().getQuery());
		assertFalse(pick.isStatic());
		List<ReportParameterValueVO> regions = ((ListBoxSingleChoiceReportParameter) vo.getReportParameters().get(8)).getValues();
		assertEquals("north North true, south South false", regions.get(0).getValue() + " " + regions.get(0).getDisplayText() + " " + regions.get(0).isSelected()
				+ ", " + regions.get(1).getValue() + " " + regions.get(1).getDisplayText() + " " + regions.get(1).isSelected());
	}

	@Test
	public void usesXMLDatasource() throws Exception {
		// sample.rptdesign reaches an XML source only through its library: with the libraries the
		// answer is true, with null libraries it is false.
		assertTrue(service.isReportUsesXMLDatasource(read("samples/xmldata.rptdesign"), null));
		assertTrue(service.isReportUsesXMLDatasource(read("samples/sample.rptdesign"), sampleLibraries()));
		assertFalse(service.isReportUsesXMLDatasource(read("samples/sample.rptdesign"), null));
	}

	@Test
	public void processedReportDesign() throws Exception {
		// Two values are bound in query order with skip position 0 set; they come out at positions
		// 2 and 3 as float and string, the Long 5 written as "5.0".
		ReportDatasetVO stock = dataSet("dsStock", "select NAME, QTY, COUNTRY, CITY from ITEMS where QTY > ? and COUNTRY = ?", "minQty", 5L, "country", "DE");
		stock.setSkipPositions(List.of(0L));
		// Locale de_DE selects the ApplicationResources_de_DE resource, and a dsItems dataset that
		// extends no library dataset keeps its own query text.
		String xml = service.getProcessedReportDesign("sample", read("samples/sample.rptdesign"), "de_DE", sampleLibraries(), new ReportDatasetVO[] {stock});
		assertEquals("ApplicationResources_de_DE", xpath(xml, "/report/simple-property-list[@name='includeResource']/value"));
		assertEquals("select NAME, QTY from ITEMS order by NAME", xpath(xml, "//oda-data-set[@name='dsItems' and not(@extends)]/xml-property"));
		String set = "//oda-data-set[@name='dsStock']";
		assertEquals(stock.getParameterSQLVOX().getSQL(), xpath(xml, set + "/xml-property[@name='queryText']"));
		assertEquals("2 float \"5.0\" 3 string \"DE\"", xpath(xml, "concat(" + set + "//structure[1]/property[@name='position'], ' ', "
				+ set + "//structure[1]/property[@name='dataType'], ' ', " + set + "//structure[1]/expression, ' ', "
				+ set + "//structure[2]/property[@name='position'], ' ', " + set + "//structure[2]/property[@name='dataType'], ' ', " + set + "//structure[2]/expression)"));
		// The data source gets the JNDI name, and no odaURL property remains anywhere in the
		// design.
		assertEquals("jdbc/reports 0", xpath(xml, "concat(//oda-data-source[@name='dsJdbc']/property[@name='odaJndiName'], ' ', count(//property[@name='odaURL']))"));
	}

	@Test
	public void processedLibraries() throws Exception {
		// The overload taking a JNDI name writes it into dsJdbc and removes the URL, user,
		// password and driver class properties; the one-argument overload falls back to
		// Example.JNDI_NAME.
		String library = service.getProcessedLibraries(sampleLibraries(), "jdbc/other").get(0).getLibraryDesignXML();
		assertEquals("jdbc/other 0 0", xpath(library, "concat(//oda-data-source[@name='dsJdbc']/property[@name='odaJndiName'], ' ',"
				+ " count(//*[@name='odaURL' or @name='odaUser' or @name='odaPassword']), ' ', count(//*[@name='odaDriverClass']))"));
		String deprecated = service.getProcessedLibraries(sampleLibraries()).get(0).getLibraryDesignXML();
		assertEquals(Example.JNDI_NAME, xpath(deprecated, "//oda-data-source[@name='dsJdbc']/property[@name='odaJndiName']"));
	}

	@Test
	public void runReport() throws Exception {
		// One design with the same parameters goes out in four formats. HTML must reference its
		// image under the factory's images directory, and getRGB returns ARGB, so & 0xFFFFFF drops
		// alpha before the colour compare. XLS must be spreadsheet XML containing washer, and CSV
		// must have three lines, the last starting "washer,25,".
		String design = stock();
		File images = new File(DIR, "images");
		byte[] html = render(run(design, "HTML", "pSelector", 1, "pCount", 2, "pOwn", 3), new Example.Images(images));
		assertTrue(new String(html, UTF_8).contains("src=\"images/image1\""));
		assertEquals(0xCC2200, ImageIO.read(new File(images, "image1")).getRGB(0, 0) & 0xFFFFFF);
		assertTrue(text(html), text(html).contains(" gear 40 "));
		String pdf = pdfText(render(run(design, "PDF", "pSelector", 1, "pCount", 2, "pOwn", 3), null));
		// (?s) lets .* cross lines, and \f is the page break pdftotext writes, so gear and nut
		// must sit on page one and washer on page two.
		assertTrue(pdf, pdf.matches("(?s)\\s*gear\\s+40.*nut\\s+12.*\f\\s*washer\\s+25.*"));
		String xls = new String(render(run(design, "XLS", "pSelector", 1, "pCount", 2, "pOwn", 3), null), UTF_8);
		assertTrue(xls.contains("<Workbook") && xls.contains(">washer<"));
		String[] csv = new String(render(run(design, "CSV", "pSelector", 1, "pCount", 2, "pOwn", 3), null), UTF_8).split("\r?\n");
		assertEquals(3, csv.length);
		assertTrue(csv[2], csv[2].startsWith("washer,25,"));
	}

	@Test
	public void sanitize() throws Exception {
		// CRLF input checks that no carriage return survives. The design keeps its driver class
		// but loses URL and user; the library loses FILELIST, the connection properties and any
		// non-empty JNDI name.
		String design = service.sanitizeReportDefinition("stock", read("stock.rptdesign").replace("\n", "\r\n"));
		assertFalse(design.contains("\r"));
		assertEquals("org.h2.Driver 0", xpath(design, "concat(//property[@name='odaDriverClass'], ' ', count(//*[@name='odaURL' or @name='odaUser']))"));
		String library = service.sanitizeLibraryDesign("lib", read("samples/lib.rptlibrary"));
		assertEquals("0 0", xpath(library, "concat(count(//*[@name='FILELIST' or @name='odaURL' or @name='odaUser' or @name='odaPassword']), ' ',"
				+ " count(//*[@name='odaJndiName' and text()]))"));
	}

	@Test
	public void engineLifecycle() throws Exception {
		// Steps must run in this order. Initializing without a config fails first. The live engine
		// then reads a design title, is destroyed and has fonts registered. Next the platform
		// shuts down and construction fails. Last, the finally block re-initializes with the saved
		// config, so the closing render and the later tests still have an engine even if an
		// assertion fails.
		try {
			ReportEngine.initializePlatform(null);
			fail();
		} catch (ReportEngineException e) {
			assertTrue(e.getMessage().contains("without a ReportEngineConfig"));
		}
		ReportEngine engine = ReportEngine.getInstance();
		IReportEngine birt = engine.getIReportEngine();
		assertEquals("Stock", engine.getReportRunnableHandle(birt, read("stock.rptdesign")).getProperty("title"));
		birt.destroy();
		File fonts = fontDir();
		ReportEngine.registerBirtPDFFonts(fonts.getPath());
		// Reads the font factory's private trueTypeFonts map by reflection to prove the file is
		// registered under the lower-case family name.
		Properties registered = (Properties) ReflectionUtils.getFieldValue(FontFactory.getFontImp(), "trueTypeFonts");
		assertEquals(new File(fonts, "DejaVuSans.ttf").getPath(), registered.getProperty("dejavu sans"));
		ReportEngine.shutdownPlatform();
		try {
			new ReportEngine();
			fail();
		} catch (ReportEngineException e) {
			assertEquals("ReportEngine not yet initialized", e.getMessage());
		} finally {
			ReportEngine.initializePlatform(engine.getReportEngineConfig());
		}
		// Proves the service renders again after the platform was shut down and re-initialized.
		assertTrue(text(render(run(stock(), "HTML", "pSelector", 1, "pCount", 2, "pOwn", 3), null)).contains(" nut 12 "));
	}

	/**
	 * The caller's adapter named in the app context as ADAPTER_CLASS_NAME.
	 */
	public static class Adapter implements ReportOperatorCommandBIRTAdapter {
		/**
		 * Text items get "adapted " plus pName; data items get their raw value.
		 * textItemEventHandler therefore sees "adapted World" where bolt-7 stood while bolt 7
		 * stays unchanged.
		 */
		public String getFormattedValue(ITextItemInstance textItemInstance, IReportContext context) {
			return "adapted " + context.getParameterValue("pName");
		}

		public String getFormattedValue(IDataItemInstance dataItemInstance, IReportContext context) {
			return String.valueOf(dataItemInstance.getValue());
		}
	}

	@Test
	public void textItemEventHandler() throws Exception {
		// Null datasets leave the design's queries as written. Without ADAPTER_CLASS_NAME the text
		// items show NAME-QTY such as bolt-7; putting it into the same run's context map routes
		// them through Adapter.
		String design = service.getProcessedReportDesign("sample", read("samples/sample.rptdesign"), "en_US", sampleLibraries(), null);
		ReportRunVO run = run(design, "HTML", "pItem", "bolt", "pPick", "nut", "pRegion", "north", "pCountry", "DE", "pCity", "Berlin");
		assertTrue(text(render(run, null)).contains(" Grüße World bolt 7 bolt-7 gear 40 gear-40 "));
		run.getContextMap().put("ADAPTER_CLASS_NAME", Adapter.class.getName());
		assertTrue(text(render(run, null)).contains(" Grüße World bolt 7 adapted World gear 40 adapted World "));
	}
}
