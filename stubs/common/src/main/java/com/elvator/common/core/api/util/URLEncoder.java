/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.util;

/**
 * Encodes a value for a URL in UTF-8.
 */
public final class URLEncoder {

	private URLEncoder() {
	}

	public static String encode(String value) {
		return java.net.URLEncoder.encode(value, Charsets.UTF_8);
	}
}
