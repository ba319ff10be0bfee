package com.elvator.common.reportservice.impl;

import com.elvator.common.core.api.util.URLEncoder;
import com.elvator.common.core.api.util.exceptions.ExceptionHandler;
import com.elvator.common.core.api.util.stream.StreamUtil;
import com.elvator.common.logging.Logger;
import com.elvator.common.logging.LoggerFactory;
import com.elvator.common.reportservice.api.ReportImageOutputStreamFactory;

import edu.umd.cs.findbugs.annotations.DefaultAnnotation;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.birt.report.engine.api.HTMLRenderContext;
import org.eclipse.birt.report.engine.api.HTMLServerImageHandler;
import org.eclipse.birt.report.engine.api.IImage;

/**
 * A subclass of HTMLServerImageHandler that saves the image to a streaming API
 * rather than the file system.
 */
@DefaultAnnotation(NonNull.class)
public class StreamingServerImageHandler extends HTMLServerImageHandler {
	
	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(StreamingServerImageHandler.class);
	
	/**
	 * The factory that is used to make streaming images.
	 */
	private final ReportImageOutputStreamFactory imageStreamFactory;
	
	/**
	 * The map used to cache image URLs by image map id.
	 */
	private final ConcurrentHashMap<String, String> map;
	
	/**
	 * The counter of ids of generated images.
	 */
	private final AtomicInteger imageCounter;
	
	/**
	 * Creates a {@code StreamingServerImageHandler}.
	 * 
	 * @param imageStreamFactory
	 *        the factory that is used to create the image output stream.
	 */
	public StreamingServerImageHandler(final ReportImageOutputStreamFactory imageStreamFactory) {
		this.imageStreamFactory = imageStreamFactory;
		this.map = new ConcurrentHashMap<String, String>();
		this.imageCounter = new AtomicInteger();
	}
	
	/**
	 * Saves an image to a stream and returns its resulting URL.
	 * 
	 * @param image
	 *        image data.
	 * @param context
	 *        extra information.
	 * @param prefix
	 *        image file name prefix.
	 * @param needMap
	 *        does the method need to support "click" map.
	 * @return an URL of the image to be used in a src attribute.
	 */
	@Override
	protected String handleImage(final IImage image, final Object context, final String prefix, final boolean needMap) {
		// With needMap, one URL is cached per image map id, so a repeat request returns the first
		// URL without writing the image again.
		String mapID = null;
		if (needMap) {
			mapID = getImageMapID(image);
			if (map.containsKey(mapID)) {
				return map.get(mapID);
			}
		}
		
		String ret = null;
		if (context instanceof HTMLRenderContext) {
			HTMLRenderContext myContext = (HTMLRenderContext) context;
			String urlBase = myContext.getBaseImageURL();
			String mimeType = image.getMimeType();
			// The counter starts at 0, so the first image index is 1. Each handler instance
			// numbers its images independently.
			int imageIndex = imageCounter.incrementAndGet();
			String imageID = imageStreamFactory.generateRecordID(imageIndex);
			InputStream imageStream = null;
			OutputStream outputStream = null;
			try {
				imageStream = image.getImageStream();
				outputStream = imageStreamFactory.createImageOutputStream(imageID, mimeType);
				StreamUtil.copy(imageStream, outputStream);
				// Streams are closed and nulled on success, so the finally block only closes them
				// after a failure.
				imageStream.close();
				imageStream = null;
				outputStream.close();
				outputStream = null;
			} catch (IOException e) {
				// An IOException is logged, not rethrown. The URL is still built and cached, and
				// it may point to an incomplete or missing record.
				logger.error("Unable to create report resource image for image {}", e, imageID);
			} finally {
				if (imageStream != null) {
					try {
						imageStream.close();
					} catch (Exception e) {
						// Close failures in cleanup are treated as secondary so they do not mask
						// the original outcome.
						ExceptionHandler.handleSecondaryException(e);
					}
					imageStream = null;
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
						ExceptionHandler.handleSecondaryException(e);
					}
					outputStream = null;
				}
			}
			
			// When the base already has a query string, the id is appended directly, e.g.
			// "img?id=" + "42". A base without a trailing slash gets one, e.g. "img" + "/" + "42".
			if (urlBase.indexOf("?") > -1) {
				ret = urlBase + URLEncoder.encode(imageID);
			} else if (urlBase.endsWith("/")) {
				ret = urlBase + URLEncoder.encode(imageID);
			} else {
				ret = urlBase + "/" + URLEncoder.encode(imageID);
			}
			if (needMap) {
				map.put(mapID, ret);
			}
		} else {
			// Contexts that are not HTML fall back to the parent's temporary-file handling.
			ret = this.handleTempImage(image, prefix, needMap);
		}
		return ret;
	}
}
