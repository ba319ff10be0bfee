/*
 * Stand-in for the maker's PDF emitter plug-in for BIRT: BIRT's own PDF emitter plus a page limit.
 */
package com.elvator.common.birt.emitter;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.content.IPageContent;
import org.eclipse.birt.report.engine.emitter.IEmitterServices;
import org.eclipse.birt.report.engine.emitter.pdf.PDFEmitter;

/**
 * BIRT's PDF emitter that stops the report once a page past the render option
 * {@value #MAX_PAGE_COUNT} starts. The option is a number or its text; absent, 0 or
 * less means no limit.
 */
public class PageLimitPDFEmitter extends PDFEmitter {

	/** Render option: the most pages the PDF may have. */
	public static final String MAX_PAGE_COUNT = "maxPageCount";

	private long maxPageCount;

	private long pageCount;

	public void initialize(IEmitterServices services) throws EngineException {
		super.initialize(services);
		Object limit = services.getRenderOption() == null ? null
				: services.getRenderOption().getOption(MAX_PAGE_COUNT);
		maxPageCount = limit == null ? 0L : Long.parseLong(limit.toString().trim());
		pageCount = 0L;
	}

	/**
	 * @throws IllegalStateException when the page is past the limit
	 */
	public void startPage(IPageContent page) {
		pageCount++;
		if (maxPageCount > 0L && pageCount > maxPageCount) {
			throw new IllegalStateException("PDF page count limit of " + maxPageCount + " pages exceeded");
		}
		super.startPage(page);
	}
}
