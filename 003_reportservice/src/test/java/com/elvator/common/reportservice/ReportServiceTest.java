/*
 * Runs each report-service operation on the sample designs through the shared static service, then
 * checks the results. Returned XML is checked with XPath through nodes, HTML and PDF output
 * through their extracted text, and XLS and CSV output through their bytes. ReportTestSupport
 * starts the platform and the in-memory database once for the class, and render binds the database
 * again before each run. The engine test shuts the platform down and starts it again with
 * SampleEngineConfig, so later tests still find a running engine.
 */
package com.elvator.common.reportservice;

import static com.elvator.common.reportservice.example.ReportServiceExample.libraries;
import static com.elvator.common.reportservice.example.ReportServiceExample.runVO;
import static com.elvator.common.reportservice.example.ReportServiceExample.sample;
import static com.elvator.common.reportservice.example.ReportServiceExample.stockDataset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportParameter;
import com.elvator.common.reportservice.example.ReportServiceExample;
import com.elvator.common.reportservice.example.ReportServiceExample.SampleEngineConfig;
import com.elvator.common.reportservice.impl.LibraryDesignVO;
import com.elvator.common.reportservice.impl.ReportDatasetVO;
import com.elvator.common.reportservice.impl.ReportDesignVO;
import com.elvator.common.reportservice.impl.ReportRunVO;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Each service operation, called as a caller uses it.
 */
public class ReportServiceTest extends ReportTestSupport {

	@Test
	public void designVOHasEveryParameterKindDataSetsAndMetadata() throws Exception {
		ReportDesignVO vo = service.getReportDesignVO(sample("sample.rptdesign"), libraries());

		List<String> parameters = new ArrayList<String>();
		for (ReportParameter parameter : vo.getReportParameters()) {
			parameters.add(ReportServiceExample.describe(parameter));
		}
		// describe writes the name, the class's simple name and the data type, then each choice as
		// display text=value, with * on selected ones. This comparison also fixes the order in
		// which getReportParameters returns the parameters, library parameters such as pRegion
		// included.
		assertEquals(Arrays.asList(
				"pName (TextBoxReportParameter, string) value=World",
				"pColor (ListBoxSingleChoiceReportParameter, string) values=Red=red, Blue=blue*",
				"pItem (ListBoxSingleChoiceReportParameter, string) values=PARAM_DATASET_EXPRESSION=dataSetRow[\"NAME\"], PARAM_DATASET_NAME=dsItems, PARAM_DATASET_LABEL_EXPRESSION=null",
				"ReportDestinationType (ListBoxSingleChoiceReportParameter, string) values=label.Browser=REPORT_DESTINATION_BROWSER*, label.LocalFile=client_local_file",
				"ReportFormatID (ListBoxSingleChoiceReportParameter, string) values=label.HTML=HTML*, label.PDF=PDF",
				"pPick (ComboBoxReportParameter, string) values=PARAM_DATASET_EXPRESSION=dataSetRow[\"NAME\"], PARAM_DATASET_NAME=dsStock, PARAM_DATASET_LABEL_EXPRESSION=null data set query=select NAME, QTY, COUNTRY, CITY from ITEMS order by NAME",
				"pSize (RadioButtonReportParameter, string) values=Small=S, Medium=M*",
				"pShowAll (CheckBoxReportParameter, boolean) values=Show all=true*",
				"pRegion (ListBoxSingleChoiceReportParameter, string) values=North=north*, South=south",
				"pCountry (ListBoxSingleChoiceReportParameter, string) values=DE=DE*, FR=FR",
				"pCity (ListBoxSingleChoiceReportParameter, string) values=Berlin=Berlin*, Bonn=Bonn"), parameters);
		List<String> datasets = new ArrayList<String>();
		for (ReportDatasetVO dataset : vo.getDatasets()) {
			datasets.add(dataset.getName() + ": " + dataset.getQuery());
		}
		// Sorting makes the check independent of the order getDatasets returns.
		Collections.sort(datasets);
		assertEquals(Arrays.asList("dsItems: select NAME, QTY from ITEMS order by NAME",
				"dsStock: select NAME, QTY, COUNTRY, CITY from ITEMS order by NAME"), datasets);
		assertEquals(Arrays.asList("Stock report", "Sample Author", "Sample Designer", "Items in stock"),
				Arrays.asList(vo.getTitle(), vo.getAuthor(), vo.getCreatedby(), vo.getDescription()));
	}

	@Test
	public void xmlSourceIsFoundInDesignOrLibrary() throws Exception {
		// With no libraries given, sample.rptdesign shows no XML source; once lib.rptlibrary is
		// passed, the check finds one, so the libraries are searched too.
		assertFalse(service.isReportUsesXMLDatasource(sample("sample.rptdesign"), null));
		assertTrue(service.isReportUsesXMLDatasource(sample("sample.rptdesign"), libraries()));
		assertTrue(service.isReportUsesXMLDatasource(sample("xmldata.rptdesign"), null));
	}

	@Test
	public void processedDesignTakesResourcesLibraryDataSetJndiAndParameterizedSql() throws Exception {
		// The locale "de" and the stock data set (least quantity 5, country DE) are what the next
		// lines find in the processed XML.
		String xml = service.getProcessedReportDesign("sample", sample("sample.rptdesign"), "de", libraries(),
				new ReportDatasetVO[] { stockDataset(5L, "DE") });

		// The locale becomes a suffix of the included resource: "de" gives
		// ApplicationResources_de.
		assertEquals(Arrays.asList("includeResource=ApplicationResources_de"), nodes(xml, "/report/*[@name='includeResource']"));
		// No JNDI name is passed here, so the data source takes jdbc/reports from the engine
		// configuration.
		assertEquals(Arrays.asList("odaJndiName=jdbc/reports"), nodes(xml, "//oda-data-source[@name='dsJdbc']/*"));
		assertEquals(Arrays.asList("dataSource=dsJdbc", "queryText=select NAME, QTY from ITEMS order by NAME"),
				nodes(xml, "//oda-data-set[@name='dsItems']/*"));
		// An empty result means dsItems carries no extends attribute, so its definition sits in
		// the design itself.
		assertEquals(Collections.emptyList(), nodes(xml, "//oda-data-set[@name='dsItems']/@extends"));
		// The Long 5 comes out as a float parameter "5.0" at position 1, and DE as a string at
		// position 2. The query text becomes STOCK_SQL with its two placeholders.
		assertEquals(Arrays.asList("parameters=minQty float 1 \"5.0\" true country string 2 \"DE\" true", "dataSource=dsJdbc",
				"queryText=" + ReportServiceExample.STOCK_SQL), nodes(xml, "//oda-data-set[@name='dsStock']/*"));
	}

	@Test
	public void processedLibrariesUseTheGivenOrConfiguredJndiName() throws Exception {
		// The first call passes a JNDI name; the second takes the configured one.
		List<LibraryDesignVO> given = service.getProcessedLibraries(libraries(), "jdbc/other");
		List<LibraryDesignVO> configured = service.getProcessedLibraries(libraries());

		assertEquals(Arrays.asList("odaJndiName=jdbc/other"), nodes(given.get(0).getLibraryDesignXML(), "//oda-data-source[@name='dsJdbc']/*"));
		assertEquals(Arrays.asList("odaJndiName=jdbc/reports"), nodes(configured.get(0).getLibraryDesignXML(), "//oda-data-source[@name='dsJdbc']/*"));
		// Checks that the non-ASCII prompt text comes through processing unchanged.
		assertEquals(Arrays.asList("promptText=Région"), nodes(given.get(0).getLibraryDesignXML(), "//scalar-parameter/text-property"));
	}

	@Test
	public void runsProcessedDesignFromDatabaseAndXmlDataInEveryFormat() throws Exception {
		String processed = service.getProcessedReportDesign("sample", sample("sample.rptdesign"), "en", libraries(),
				new ReportDatasetVO[] { stockDataset(5L, "DE") });
		String xmlDesign = sample("xmldata.rptdesign");
		String items = sample("items.xml");

		// Only rows with QTY >= 5 and COUNTRY DE are shown: bolt 7 and nut 12 pass, gear 3 is
		// below 5 and cog is FR.
		assertEquals("Grüße World bolt 7 bolt-7 nut 12 nut-12", htmlText(render(runVO("sample", processed, null, "HTML"))));
		assertEquals("Grüße World\nbolt 7 bolt-7\nnut 12 nut-12", pdfText(render(runVO("sample", processed, null, "PDF"))));
		// The XLS output is read as XML, and its Cell/Data nodes hold the header and then the rows
		// from items.xml.
		assertEquals(Arrays.asList("Name", "Qty", "bolt", "7", "nut", "12"), nodes(new String(render(runVO("xmldata", xmlDesign, items, "XLS")),
				StandardCharsets.UTF_8), "//Cell/Data"));
		ReportRunVO csv = runVO("xmldata", xmlDesign, items, "CSV");
		// Swaps the HashMap that runVO builds for a TreeMap with the same entries in key order.
		csv.setReportParams(new TreeMap<String, Object>(csv.getReportParams()));
		assertEquals("Name,Qty\nbolt,7\nnut,12\n", new String(render(csv), StandardCharsets.UTF_8));
	}

	@Test
	public void sanitizedDesignKeepsNoConnectionValues() throws Exception {
		String xml = service.sanitizeReportDefinition("sample", sample("sample.rptdesign"));

		// After sanitizing, dsJdbc keeps only its driver class; no JNDI name or other connection
		// value is left.
		assertEquals(Arrays.asList("odaDriverClass=org.h2.Driver"), nodes(xml, "//oda-data-source[@name='dsJdbc']/*"));
		assertEquals(Arrays.asList("queryText=select NAME, QTY, COUNTRY, CITY from ITEMS order by NAME"),
				nodes(xml, "//oda-data-set[@name='dsStock']/*[@name='queryText']"));
	}

	/**
	 * Leaves the platform running on a SampleEngineConfig, which the other tests need.
	 */
	@Test
	public void engineRefusesNullConfigStartsOnceAndShutsDown() throws Exception {
		// Shutting down first means the null-config attempt meets no running instance.
		ReportEngine.shutdownPlatform();
		assertNull(ReportEngine.getInstance());
		assertThrows(Exception.class, () -> ReportEngine.initializePlatform(null));
		// A failed start leaves no instance behind.
		assertNull(ReportEngine.getInstance());

		SampleEngineConfig config = new SampleEngineConfig();
		ReportEngine.initializePlatform(config);
		ReportEngine engine = ReportEngine.getInstance();
		// A second start with another config does not replace the engine; the next two checks show
		// that the first instance and its config stay.
		ReportEngine.initializePlatform(new SampleEngineConfig());

		assertSame(engine, ReportEngine.getInstance());
		assertSame(config, engine.getReportEngineConfig());
		assertNotNull(engine.getIReportEngine());
	}

	@Test
	public void itemEventHandlersTakeTheCallersAdapter() throws Exception {
		ReportRunVO runVO = runVO("sample", sample("sample.rptdesign"), null, "HTML");
		// Names the adapter class in the context map. Adapter returns "adapted text" for text
		// items and "adapted " plus the value for data items.
		runVO.setContextMap(Collections.singletonMap("ADAPTER_CLASS_NAME", (Object) Adapter.class.getName()));

		// This design is not processed, so no stock filter applies and all four rows appear in
		// name order: bolt, cog, gear, nut. In each row the data values are prefixed "adapted" and
		// the text item reads "adapted text".
		assertEquals("Grüße World adapted bolt 7 adapted text adapted cog 9 adapted text adapted gear 3 adapted text adapted nut 12 adapted text",
				htmlText(render(runVO)));
	}
}
