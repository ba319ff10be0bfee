/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.logging;

/**
 * Hands out a logger named after a class.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(java.util.logging.Logger.getLogger(type.getName()));
	}
}
