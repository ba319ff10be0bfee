/*
 * Stand-in for the maker's CSV emitter plug-in for BIRT: writes the report's table rows as CSV.
 */
package com.elvator.common.birt.emitter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.content.ICellContent;
import org.eclipse.birt.report.engine.content.IForeignContent;
import org.eclipse.birt.report.engine.content.IReportContent;
import org.eclipse.birt.report.engine.content.IRowContent;
import org.eclipse.birt.report.engine.content.ITextContent;
import org.eclipse.birt.report.engine.emitter.ContentEmitterAdapter;
import org.eclipse.birt.report.engine.emitter.EmitterUtil;
import org.eclipse.birt.report.engine.emitter.IEmitterServices;

/**
 * Writes each table row as one CSV line of its cell texts (UTF-8, lines end with LF). A field
 * holding a comma, a quote, CR or LF is quoted, its quotes doubled. A row holding a nested
 * table writes only the nested rows. Text outside table rows is left out.
 */
public class CSVEmitter extends ContentEmitterAdapter {

	private Writer writer;

	/** The open rows, innermost first; each holds its cells' texts. */
	private final Deque<List<StringBuilder>> rows = new ArrayDeque<List<StringBuilder>>();

	/** Whether the open row at the same depth holds a nested row. */
	private final Deque<Boolean> nested = new ArrayDeque<Boolean>();

	public String getOutputFormat() {
		return "csv";
	}

	public void initialize(IEmitterServices services) throws BirtException {
		OutputStream out = EmitterUtil.getOuputStream(services, "report.csv");
		writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	/**
	 * Flushes the output; the caller's stream stays open.
	 */
	public void end(IReportContent report) throws BirtException {
		try {
			writer.flush();
		} catch (IOException e) {
			throw new BirtException(e.getMessage(), e);
		}
	}

	public void startRow(IRowContent row) {
		if (!nested.isEmpty()) {
			nested.pop();
			nested.push(Boolean.TRUE);
		}
		rows.push(new ArrayList<StringBuilder>());
		nested.push(Boolean.FALSE);
	}

	public void endRow(IRowContent row) throws BirtException {
		List<StringBuilder> cells = rows.pop();
		if (nested.pop().booleanValue() || cells.isEmpty()) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0) {
				line.append(',');
			}
			line.append(quote(cells.get(i).toString()));
		}
		try {
			writer.write(line.append('\n').toString());
		} catch (IOException e) {
			throw new BirtException(e.getMessage(), e);
		}
	}

	public void startCell(ICellContent cell) {
		if (!rows.isEmpty()) {
			rows.peek().add(new StringBuilder());
		}
	}

	public void startText(ITextContent text) {
		append(text.getText());
	}

	public void startForeign(IForeignContent foreign) {
		Object value = foreign.getRawValue();
		append(value == null ? null : value.toString());
	}

	/**
	 * Adds a text to the current cell, a space apart from the text before it.
	 */
	private void append(String text) {
		if (text == null || text.isEmpty() || rows.isEmpty() || rows.peek().isEmpty()) {
			return;
		}
		List<StringBuilder> cells = rows.peek();
		StringBuilder cell = cells.get(cells.size() - 1);
		if (cell.length() > 0) {
			cell.append(' ');
		}
		cell.append(text);
	}

	/**
	 * Quotes a field that holds a comma, a quote, CR or LF, doubling its quotes.
	 */
	static String quote(String field) {
		if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\r') < 0 && field.indexOf('\n') < 0) {
			return field;
		}
		return '"' + field.replace("\"", "\"\"") + '"';
	}
}
