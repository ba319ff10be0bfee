/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.logging;

/**
 * Log levels, each mapped to its java.util.logging level.
 */
public enum Level {
	DEBUG(java.util.logging.Level.FINE), INFO(java.util.logging.Level.INFO), ERROR(java.util.logging.Level.SEVERE);

	private final java.util.logging.Level julLevel;

	Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}

	java.util.logging.Level toJulLevel() {
		return julLevel;
	}
}
