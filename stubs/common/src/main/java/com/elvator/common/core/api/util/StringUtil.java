/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.util;

import java.util.Locale;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Turns Windows (CR LF) and old Mac (CR) line ends into Unix ones (LF).
	 */
	public static String convertEOLsToUnixFormat(String text) {
		return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * Lower case independent of the default locale.
	 */
	public static String toLowerCase(String text) {
		return text == null ? null : text.toLowerCase(Locale.ROOT);
	}
}
