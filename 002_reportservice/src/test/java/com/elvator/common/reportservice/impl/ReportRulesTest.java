/*
 * Checks single rules of the report service, starting from the platform, data source and service
 * that ReportServiceImplTest.start sets up once for the class. Most tests render the sample design
 * with Example's helpers and inspect the CSV output, the exception thrown or the design's XML
 * through xpath. Others call the image handler, the design-data preparer or ReportEngine's static
 * helpers directly with small hand-made inputs. The sample design's query and parameters are the
 * ones the expected values are computed from.
 */
package com.elvator.common.reportservice.impl;

import static com.elvator.common.reportservice.example.Example.read;
import static com.elvator.common.reportservice.example.Example.run;
import static com.elvator.common.reportservice.impl.ReportServiceImplTest.DIR;
import static com.elvator.common.reportservice.impl.ReportServiceImplTest.fontDir;
import static com.elvator.common.reportservice.impl.ReportServiceImplTest.render;
import static com.elvator.common.reportservice.impl.ReportServiceImplTest.xpath;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvator.common.core.api.util.ReflectionUtils;
import com.elvator.common.reportservice.api.ReportAbortedException;
import com.elvator.common.reportservice.api.ReportEngine;
import com.elvator.common.reportservice.api.ReportImageOutputStreamFactory;
import com.elvator.common.reportservice.api.ReportParameter;
import com.elvator.common.reportservice.api.ReportThresholdExceededException;
import com.elvator.common.reportservice.example.Example;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.collections.map.LinkedMap;
import org.eclipse.birt.core.script.ScriptEngineFactoryManager;
import org.eclipse.birt.report.engine.api.HTMLRenderContext;
import org.eclipse.birt.report.engine.api.impl.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The date rewrite, image URLs, error mapping, sanitize retyping, built-in parameters, static
 * choices, fonts and script factories.
 */
public class ReportRulesTest {

	/**
	 * Values for the sample design's three parameters, the same as in Example.main.
	 */
	private static final Object[] PARAMS = {"pSelector", 1, "pCount", 2, "pOwn", 3};

	@BeforeClass
	public static void start() throws Exception {
		ReportServiceImplTest.start();
	}

	@Test
	public void sysdateAndSystimestampRewrittenAsWholeWords() throws Exception {
		// The string literal 'sysdate_x' must stay as it is, while the mixed-case SysDate and
		// systimestamp are rewritten. QTY = 7 keeps a single row, bolt.
		String design = read("stock.rptdesign").replace("select NAME, QTY, sysdate as SEEN from ITEMS",
				"select 'sysdate_x' as NAME, SysDate = current_date as QTY, systimestamp <= current_timestamp as SEEN from ITEMS where QTY = 7");
		// One line: the literal unchanged, and both rewritten comparisons true in H2.
		assertEquals("sysdate_x,true,true", new String(render(run(design, "CSV", PARAMS), null), UTF_8).trim());
	}

	@Test
	public void imageUrlFormsAndCachePerMapId() throws Exception {
		// The greedy leading .* makes this the text of the last element named data in the design,
		// decoded from Base64 as the image bytes.
		byte[] png = Base64.getDecoder().decode(read("stock.rptdesign").replaceAll("(?s).*name=\"data\">([^<]*)<.*", "$1"));
		Map<String, ByteArrayOutputStream> written = new LinkedHashMap<String, ByteArrayOutputStream>();
		// The factory records each stream under its id. Record ids are "rec " plus the product id.
		StreamingServerImageHandler handler = new StreamingServerImageHandler(new ReportImageOutputStreamFactory() {
			public OutputStream createImageOutputStream(String id, String type) {
				written.put(id, new ByteArrayOutputStream());
				return written.get(id);
			}

			public String generateRecordID(int productID) {
				return "rec " + productID;
			}
		});
		// A base ending in "=" or "/" gets the id appended, and any other base gets a "/" first.
		// The id is URL-encoded, so its space becomes "+". Image a gets product id 1, b 2 and c 3.
		assertEquals("img?id=rec+1", handler.onDesignImage(new Image(png, "a"), context("img?id=")));
		assertEquals("img/rec+2", handler.onDesignImage(new Image(png, "b"), context("img/")));
		assertEquals("img/rec+3", handler.onDesignImage(new Image(png, "c"), context("img")));
		// The same image id again gives its first URL, whatever the new base, and the factory is
		// not called again.
		assertEquals("img?id=rec+1", handler.onDesignImage(new Image(png, "a"), context("other/")));
		assertEquals("[rec 1, rec 2, rec 3]", written.keySet().toString());
		assertTrue(Arrays.equals(png, written.get("rec 1").toByteArray()));
		// without an HTML render context the image goes to a temp file
		String temp = handler.onDesignImage(new Image(png, "d"), null);
		assertTrue(Arrays.equals(png, Files.readAllBytes(new File(temp).toPath())));
		Files.delete(new File(temp).toPath());
		// The temp-file case did not use the factory.
		assertEquals(3, written.size());
	}

	private static HTMLRenderContext context(String baseImageURL) {
		HTMLRenderContext context = new HTMLRenderContext();
		context.setBaseImageURL(baseImageURL);
		return context;
	}

	@Test
	public void timeoutErrorMapsPageLimitAndAborts() throws Exception {
		ReportRunVO pdf = run(read("stock.rptdesign"), "PDF", PARAMS);
		pdf.setPdfMaxPageCount(1);
		try {
			render(pdf, null);
			fail();
		} catch (ReportThresholdExceededException e) {
			// The PDF emitter's page-limit error becomes the PageLimit type.
			assertEquals(ReportThresholdExceededException.Type.PageLimit, e.getType());
		}
		// the caller's image factory takes record ids from the database and may be interrupted
		assertTrue(failure(() -> query("select count(*) from system_range(1, 100000) a, system_range(1, 100000) b")) instanceof ReportAbortedException);
		assertTrue(failure(() -> {
			throw new InterruptedException();
		}) instanceof ReportAbortedException);
		// Any other SQL error, here an unknown column, gives exactly ReportEngineException and not
		// a subclass.
		assertSame(ReportEngineException.class, failure(() -> query("select NOTHING from ITEMS")).getClass());
		ReportThresholdExceededException tooBig = new ReportThresholdExceededException(ReportThresholdExceededException.Type.ByteLimit, "too big");
		// A threshold exception thrown by the factory reaches the caller as the same object.
		assertSame(tooBig, failure(() -> {
			throw tooBig;
		}));
	}

	private static String query(String sql) throws SQLException {
		try (Connection c = Example.dataSource.getConnection(); Statement s = c.createStatement()) {
			// query_timeout is in milliseconds and applies to this statement's session.
			s.execute("set query_timeout 20");
			ResultSet result = s.executeQuery(sql);
			result.next();
			return result.getString(1);
		}
	}

	private static Exception failure(Callable<String> recordID) throws Exception {
		try {
			// Any exception from rendering is returned rather than thrown, and null means the
			// render succeeded.
			render(run(read("stock.rptdesign"), "HTML", PARAMS), new Example.Images(new File(DIR, "failed")) {
				public String generateRecordID(int productID) {
					try {
						return recordID.call();
					} catch (RuntimeException e) {
						// Runtime exceptions pass unchanged so that their own type reaches the
						// service. Checked ones are wrapped in IllegalStateException.
						throw e;
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Test
	public void sanitizeRetypesOnlyLibraryIntegerSelectors() throws Exception {
		String design = ReportServiceImplTest.service.sanitizeReportDefinition("stock", read("stock.rptdesign"));
		// xpath returns "" when the property is absent.
		String parameter = "//scalar-parameter[@name='%s']/property[@name='dataType']";
		// Only pSelector changes to string. pCount has no dataType property, and pOwn keeps
		// integer.
		assertEquals("string", xpath(design, String.format(parameter, "pSelector")));
		assertEquals("", xpath(design, String.format(parameter, "pCount")));
		assertEquals("integer", xpath(design, String.format(parameter, "pOwn")));
	}

	@Test
	public void builtInParametersPlacement() {
		String browser = "ReportDestinationType[REPORT_DESTINATION_BROWSER client_local_file remote_file]";
		// With no parameters, only the two built-in lists appear.
		assertEquals(" " + browser + " ReportFormatID[HTML PDF]", placed());
		// With more than three parameters, the built-ins go in after the third.
		assertEquals(" a b c " + browser + " ReportFormatID[HTML PDF] d e", placed("a", "b", "c", "d", "e"));
		// A parameter already named ReportFormatID keeps its text-box form, and only the
		// destination list is added, just before it.
		assertEquals(" " + browser + " ReportFormatID a", placed("ReportFormatID", "a"));
		// ReportFormatCSV and ReportDestinationCSV are not listed themselves. Formats narrow to
		// CSV, and the destination loses its browser choice.
		assertEquals(" a ReportDestinationType[client_local_file remote_file] ReportFormatID[CSV]", placed("a", "ReportFormatCSV", "ReportDestinationCSV"));
		// ReportDestinationCSV alone only drops the browser choice. With two parameters left, the
		// built-ins go in after them.
		assertEquals(" a b ReportDestinationType[client_local_file remote_file] ReportFormatID[HTML PDF]", placed("a", "ReportDestinationCSV", "b"));
	}

	@Test
	public void staticChoicesOfOtherTypesComeBackTypedWithTheDefaultSelected() throws Exception {
		StringBuilder choices = new StringBuilder();
		// The first two parameters of the design have static choices of non-string types. Each
		// value prints as typed, and * marks the default.
		for (ReportParameter parameter : ReportServiceImplTest.service.getReportDesignVO(read("samples/xmldata.rptdesign"), null).getReportParameters().subList(0, 2)) {
			for (ReportParameterValueVO value : ((AbstractSingleChoiceMultipleValueParameter) parameter).getValues()) {
				choices.append(' ').append(value.getValue()).append(value.isSelected() ? "*" : "");
			}
		}
		// The numeric choices with 10 selected, then the two date choices with the second
		// selected.
		assertEquals(" 5 10* 20 2026-01-01 2026-07-01*", choices.toString());
	}

	private static String placed(String... names) {
		// LinkedMap keeps the insertion order, which the placement rules depend on.
		LinkedMap parameters = new LinkedMap();
		for (String name : names) {
			parameters.put(name, new HashMap<String, Object>(Map.of("PARAM_CONTROL_TYPE", "text-box")));
		}
		// The keys the preparer reads, with empty data sets and metadata, so only the parameters
		// shape the result.
		HashMap<String, Object> data = new HashMap<String, Object>(Map.of("REPORT_DESIGNDATA_PARAMS", parameters,
				"REPORT_DESIGNDATA_DATASETS", new HashMap<Object, Object>(), "REPORT_DESIGNDATA_METADATA", new HashMap<Object, Object>()));
		StringBuilder result = new StringBuilder();
		for (ReportParameter parameter : new ReportDesignVOPreparer().prepareReportDesignVO(data, new ReportDesignVO()).getReportParameters()) {
			result.append(' ').append(parameter.getName());
			if (parameter instanceof ListBoxSingleChoiceReportParameter) {
				StringBuilder values = new StringBuilder();
				for (ReportParameterValueVO value : ((ListBoxSingleChoiceReportParameter) parameter).getValues()) {
					values.append(' ').append(value.getValue());
				}
				// substring(1) drops the separator before the first value.
				result.append('[').append(values.substring(1)).append(']');
			}
		}
		return result.toString();
	}

	@Test
	public void registerFontsInLocalGraphicsEnvironment() throws Exception {
		File fonts = fontDir();
		// After registering the folder, the sample font's family must be known to AWT.
		ReportEngine.registerFontsInLocalGraphicsEnvironment(fonts.getPath());
		assertTrue(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains("DejaVu Sans"));
		// A file that is not a font makes the whole call fail. The message ends with " - " and the
		// file's name.
		Files.writeString(new File(fonts, "readme.txt").toPath(), "not a font");
		try {
			ReportEngine.registerFontsInLocalGraphicsEnvironment(fonts.getPath());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(" - readme.txt"));
		}
	}

	@Test
	public void clearEngineScriptFactories() throws Exception {
		ScriptEngineFactoryManager manager = ScriptEngineFactoryManager.getInstance();
		Object javascript = manager.getScriptEngineFactory("javascript");
		// The private map is read by reflection, so the test sees the same object that clearing
		// empties.
		Map<?, ?> factories = (Map<?, ?>) ReflectionUtils.getFieldValue(manager, "factories");
		assertFalse(factories.isEmpty());
		ReportEngine.clearEngineScriptFactories();
		assertTrue(factories.isEmpty());
		// Once cleared, the next lookup builds a new factory instead of returning the old one.
		assertFalse(javascript == manager.getScriptEngineFactory("javascript"));
	}
}
