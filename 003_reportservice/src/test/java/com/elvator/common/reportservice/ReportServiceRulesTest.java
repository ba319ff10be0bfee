/*
 * Pins rules of ReportServiceImpl using small inline designs and fake BIRT objects. parameters
 * builds a design of text boxes only and lists the service's result, showing where the built-in
 * destination and format parameters go. Other tests cover typed static choices, dataset skip
 * positions, library sanitizing and how a failing run's exception is mapped. The handler tests
 * drive PlateauTextItemEventHandler and PlateauDataItemEventHandler through dynamic proxies
 * sharing one answers map, so values a handler sets are read back from that map.
 */
package com.elvator.common.reportservice;

import static com.elvator.common.reportservice.example.ReportServiceExample.runVO;
import static com.elvator.common.reportservice.example.ReportServiceExample.sample;
import static com.elvator.common.reportservice.example.ReportServiceExample.stockDataset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvator.common.reportservice.api.ReportParameter;
import com.elvator.common.reportservice.example.ReportServiceExample;
import com.elvator.common.reportservice.impl.CustomReportTimeoutException;
import com.elvator.common.reportservice.impl.PlateauDataItemEventHandler;
import com.elvator.common.reportservice.impl.PlateauTextItemEventHandler;
import com.elvator.common.reportservice.impl.ReportDatasetVO;
import com.elvator.common.reportservice.impl.ReportEngineException;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IRowData;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;
import org.eclipse.birt.report.engine.api.script.instance.ITextItemInstance;
import org.junit.Test;

/**
 * Where the built-in parameters go, skip positions, what sanitize
 * blanks, the timeout mapping and the item event handlers' paths.
 */
public class ReportServiceRulesTest extends ReportTestSupport {

	/**
	 * One %s slot takes the parameters, and the dsStock dataset already holds a parameter named
	 * keep at position 1, so skip-position tests can see where existing entries end up.
	 */
	private static final String EMPTY_DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\"><parameters>%s</parameters>"
			+ "<data-sets><oda-data-set extensionID=\"org.eclipse.birt.report.data.oda.jdbc.JdbcSelectDataSet\" name=\"dsStock\">"
			+ "<list-property name=\"parameters\"><structure><property name=\"name\">keep</property><property name=\"position\">1</property></structure>"
			+ "</list-property></oda-data-set></data-sets></report>";

	/** The parameters of a design with text boxes of the given names, as name (kind) or, for the built-ins, name: choices. */
	private static List<String> parameters(String... names) throws Exception {
		StringBuilder textBoxes = new StringBuilder();
		for (String name : names) {
			textBoxes.append("<scalar-parameter name=\"").append(name).append("\"><property name=\"controlType\">text-box</property></scalar-parameter>");
		}
		List<String> parameters = new ArrayList<String>();
		for (ReportParameter parameter : service.getReportDesignVO(String.format(EMPTY_DESIGN, textBoxes), null).getReportParameters()) {
			String line = ReportServiceExample.describe(parameter);
			// Lines carrying values= come back as name plus choices, for instance
			// "ReportDestinationType: label.Browser=...", while every other parameter comes back
			// as its bare name.
			parameters.add(line.contains("values=") ? parameter.getName() + ": " + line.substring(line.indexOf("values=") + 7) : parameter.getName());
		}
		return parameters;
	}

	@Test
	public void builtInDestinationAndFormatFollowUpToThreeDesignParameters() throws Exception {
		String destination = "ReportDestinationType: label.Browser=REPORT_DESTINATION_BROWSER*, label.LocalFile=client_local_file";
		String format = "ReportFormatID: label.HTML=HTML*, label.PDF=PDF";

		// With fewer than three design parameters the built-ins go at the end; with five they
		// follow the third, so d and e come after them.
		assertEquals(Arrays.asList(destination, format), parameters());
		assertEquals(Arrays.asList("a", "b", destination, format), parameters("a", "b"));
		assertEquals(Arrays.asList("a", "b", "c", destination, format, "d", "e"), parameters("a", "b", "c", "d", "e"));
	}

	@Test
	public void csvMarkersGiveCsvOnlyBuiltInsInTheirPlaceUnlessTheDesignHasItsOwn() throws Exception {
		// Both CSV markers are replaced in place by CSV-only built-ins. With only the destination
		// marker, the format built-in keeps HTML and PDF and both go after b. When the design
		// already names both built-ins, none are added and ReportFormatCSV stays a plain text box.
		assertEquals(Arrays.asList("a", "ReportDestinationType: label.LocalFile=client_local_file*", "ReportFormatID: label.CSV=CSV*", "b"),
				parameters("a", "ReportDestinationCSV", "ReportFormatCSV", "b"));
		assertEquals(Arrays.asList("a", "b", "ReportDestinationType: label.LocalFile=client_local_file*", "ReportFormatID: label.HTML=HTML*, label.PDF=PDF"),
				parameters("a", "ReportDestinationCSV", "b"));
		assertEquals(Arrays.asList("ReportDestinationType", "ReportFormatID", "ReportFormatCSV"),
				parameters("ReportDestinationType", "ReportFormatID", "ReportFormatCSV"));
	}

	@Test
	public void staticChoicesOfOtherTypesComeBackTypedWithTheDefaultSelected() throws Exception {
		List<ReportParameter> parameters = service.getReportDesignVO(sample("xmldata.rptdesign"), null).getReportParameters();

		// describe marks the default with *, and choices keep their declared type, integer or
		// date, rather than becoming strings.
		assertEquals("pLimit (RadioButtonReportParameter, integer) values=Five=5, Ten=10*, Twenty=20", ReportServiceExample.describe(parameters.get(0)));
		assertEquals("pSince (ListBoxSingleChoiceReportParameter, date) values=January=2026-01-01, July=2026-07-01*",
				ReportServiceExample.describe(parameters.get(1)));
	}

	@Test
	public void skipPositionsKeepExistingParametersAndLeaveExtraOnesEmpty() throws Exception {
		ReportDatasetVO dataset = stockDataset(5L, "DE");
		// The two bound values land on positions 1 and 3, and the existing keep entry moves from 1
		// to 2.
		dataset.setSkipPositions(Arrays.asList(1L, 3L));

		String xml = service.getProcessedReportDesign("rules", String.format(EMPTY_DESIGN, ""), "en", null, new ReportDatasetVO[] { dataset });

		assertEquals(Arrays.asList("keep 2", "minQty float 1 \"5.0\" true", "country string 3 \"DE\" true"),
				nodes(xml, "//oda-data-set[@name='dsStock']/list-property/structure"));
	}

	@Test
	public void sanitizeClearsTheFileListOfXmlSources() throws Exception {
		String xml = service.sanitizeLibraryDesign("lib", sample("lib.rptlibrary"));

		// The libXml source loses all its children, while text properties such as the accented
		// promptText survive unchanged.
		assertEquals(Collections.emptyList(), nodes(xml, "//oda-data-source[@name='libXml']/*"));
		assertEquals(Arrays.asList("promptText=Région"), nodes(xml, "//scalar-parameter/text-property"));
	}

	/** Runs the XML design to CSV into a stream that fails with the given exception. */
	private static ReportEngineException runFailing(RuntimeException failure) throws Exception {
		// Every write throws the given exception, so the CSV run fails on its first output byte
		// and runReport must surface a ReportEngineException.
		OutputStream failing = new OutputStream() {
			@Override
			public void write(int b) {
				throw failure;
			}
		};
		return assertThrows(ReportEngineException.class,
				() -> service.runReport(runVO("rules", sample("xmldata.rptdesign"), sample("items.xml"), "CSV"), failing, ReportServiceExample.JNDI_NAME));
	}

	@Test
	public void timeoutInTheCauseChainBecomesCustomReportTimeoutException() throws Exception {
		// A CustomReportTimeoutException nested as a cause is found even under an
		// IllegalStateException, and the returned exception is then a CustomReportTimeoutException
		// with the fixed TIMEOUT message. Any other failure gives the generic message with the
		// report name rules appended.
		ReportEngineException timeout = runFailing(new IllegalStateException(new CustomReportTimeoutException("late")));
		ReportEngineException other = runFailing(new IllegalStateException("disk full"));

		assertEquals(CustomReportTimeoutException.class.getName() + ": TIMEOUT ERROR OCCURRED WHILE RUNNING CUSTOM REPORT", timeout.toString());
		assertEquals(ReportEngineException.class.getName() + ": Error generating report + rules", other.toString());
	}

	/** A proxy answering each call by its argument (or method name); what a setter gets lands under "out". */
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		// A setter's argument is stored under "out" and the previous value returned, which a void
		// setter discards. A call without arguments is answered by its method name and one with
		// arguments by its first argument, so a lookup of "NAME" reads the map.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().startsWith("set")) {
				return answers.put("out", args[0]);
			}
			return answers.get(args == null ? method.getName() : args[0]);
		}));
	}

	/** The answers of an item on the row NAME=bolt, QTY=7 whose report names the adapter class. */
	private static Map<String, Object> item(String showInput, String columns, String adapterClass) {
		// Every fake built from one item shares this map: the row data proxy answers NAME with
		// bolt and QTY with 7, and getAppContext gives a map naming the adapter class, which may
		// be null.
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("SHOW_INPUT", showInput);
		answers.put("OPERATOR_COLUMNS", columns);
		answers.put("NAME", "bolt");
		answers.put("QTY", 7);
		answers.put("getValue", "bolt");
		answers.put("getRowData", fake(IRowData.class, answers));
		answers.put("getAppContext", Collections.singletonMap("ADAPTER_CLASS_NAME", adapterClass));
		return answers;
	}

	/** The text the text item handler sets. */
	private static Object renderText(String showInput, String columns, String adapterClass) {
		Map<String, Object> answers = item(showInput, columns, adapterClass);
		new PlateauTextItemEventHandler().onRender(fake(ITextItemInstance.class, answers), fake(IReportContext.class, answers));
		return answers.get("out");
	}

	/** The display value the data item handler sets. */
	private static Object renderData(String adapterClass) {
		Map<String, Object> answers = item(null, null, adapterClass);
		new PlateauDataItemEventHandler().onRender(fake(IDataItemInstance.class, answers), fake(IReportContext.class, answers));
		return answers.get("out");
	}

	@Test
	public void textHandlerShowsOperatorColumnsOnlyWhenShowInputIsTrue() {
		// Results depend on the exact column string: "name:price" yields bolt followed by the
		// placeholder, while "name" alone yields only the placeholder. A SHOW_INPUT of "yes"
		// counts as off.
		assertEquals("bolt-[TBD runtime]", renderText("true", "name:price", null));
		assertEquals("bolt", renderText("true", "NAME", null));
		assertEquals("[TBD runtime]", renderText("true", "name", null));
		assertEquals("[TBD runtime]", renderText("yes", "NAME", null));
	}

	@Test
	public void handlersTakeTheAdapterOrShowItsError() {
		// Without an adapter the data handler leaves out null. A class that cannot be loaded makes
		// both handlers show its name, and a class that loads but is no adapter shows the
		// ClassCastException message.
		assertNull(renderData(null));
		assertEquals("no.such.Adapter", renderText("true", null, "no.such.Adapter"));
		assertEquals("no.such.Adapter", renderData("no.such.Adapter"));
		assertTrue(((String) renderData("java.lang.Object")).startsWith("class java.lang.Object cannot be cast to class "
				+ "com.elvator.common.reportservice.api.ReportOperatorCommandBIRTAdapter"));
	}
}
