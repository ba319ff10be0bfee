package com.elvator.common.reportservice;

import com.elvator.common.reportservice.api.ReportOperatorCommandBIRTAdapter;
import com.elvator.common.reportservice.example.ReportServiceExample;
import com.elvator.common.reportservice.impl.ReportRunVO;
import com.elvator.common.reportservice.impl.ReportServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.instance.IDataItemInstance;
import org.eclipse.birt.report.engine.api.script.instance.ITextItemInstance;
import org.junit.BeforeClass;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Starts the platform as the example does and reads the outputs the tests check.
 */
public abstract class ReportTestSupport {

	/**
	 * One service instance is shared by every test.
	 */
	protected static final ReportServiceImpl service = new ReportServiceImpl();

	/** The caller's adapter: a fixed text for text items, the value for data items. */
	public static class Adapter implements ReportOperatorCommandBIRTAdapter {
		@Override
		public String getFormattedValue(ITextItemInstance textItemInstance, IReportContext context) {
			return "adapted text";
		}

		@Override
		public String getFormattedValue(IDataItemInstance dataItemInstance, IReportContext context) {
			return "adapted " + dataItemInstance.getValue();
		}
	}

	@BeforeClass
	public static void startPlatform() throws Exception {
		ReportServiceExample.start();
	}

	/** Runs the report into bytes, the database bound under the JNDI name. */
	protected static byte[] render(ReportRunVO runVO) throws Exception {
		// Bound again before each run, for the reason given on bindDatabase.
		ReportServiceExample.bindDatabase();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.runReport(runVO, out, ReportServiceExample.JNDI_NAME);
		return out.toByteArray();
	}

	/**
	 * Each node the XPath selects (names without namespace) as its text, whitespace collapsed,
	 * after "name=" if it has a name.
	 */
	protected static List<String> nodes(String xml, String xpath) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			// Attributes and text nodes have no name attribute, so only their text is added.
			String name = node instanceof Element ? ((Element) node).getAttribute("name") : "";
			texts.add((name.isEmpty() ? "" : name + "=") + node.getTextContent().trim().replaceAll("\\s+", " "));
		}
		return texts;
	}

	/** The text of an HTML page's body, whitespace collapsed. */
	protected static String htmlText(byte[] html) {
		// Drops everything up to and including the body tag and replaces each tag with a space.
		// For example, "<p>a</p><p>b</p>" becomes "a b".
		return new String(html, StandardCharsets.UTF_8).replaceAll("(?s).*<body[^>]*>|<[^>]+>", " ").replaceAll("\\s+", " ").trim();
	}

	/** What pdftotext -layout reads from the PDF, whitespace collapsed per line. */
	protected static String pdfText(byte[] pdf) throws Exception {
		// Requires pdftotext on the PATH. The two "-" arguments make it read the PDF from stdin
		// and write the text to stdout.
		Process process = new ProcessBuilder("pdftotext", "-layout", "-", "-").start();
		process.getOutputStream().write(pdf);
		// Closing stdin ends the input so that pdftotext can finish.
		process.getOutputStream().close();
		// The output is read before waitFor, so a full pipe cannot block the process while this
		// thread waits.
		String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		// Form feeds between pages become spaces, and newlines are kept, so each PDF line stays
		// one line.
		return text.trim().replaceAll("[ \\f]+", " ");
	}
}
