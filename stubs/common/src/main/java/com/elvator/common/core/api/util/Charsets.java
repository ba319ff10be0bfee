/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets in use.
 */
public final class Charsets {

	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	private Charsets() {
	}
}
