/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.logging;

/**
 * Writes through java.util.logging; each {} in a message is filled with the next argument.
 */
public class Logger {

	private final java.util.logging.Logger delegate;

	Logger(java.util.logging.Logger delegate) {
		this.delegate = delegate;
	}

	public void debug(String message) {
		log(Level.DEBUG, message, null);
	}

	public void info(String message, Object... args) {
		log(Level.INFO, message, null, args);
	}

	public void error(String message, Throwable cause, Object... args) {
		log(Level.ERROR, message, cause, args);
	}

	public void error(String message, Object... args) {
		log(Level.ERROR, message, null, args);
	}

	private void log(Level level, String message, Throwable cause, Object... args) {
		if (delegate.isLoggable(level.toJulLevel())) {
			delegate.log(level.toJulLevel(), format(message, args), cause);
		}
	}

	private static String format(String message, Object[] args) {
		StringBuilder result = new StringBuilder();
		int start = 0;
		int argIndex = 0;
		int placeholder;
		while ((placeholder = message.indexOf("{}", start)) >= 0 && argIndex < args.length) {
			result.append(message, start, placeholder).append(args[argIndex++]);
			start = placeholder + 2;
		}
		return result.append(message.substring(start)).toString();
	}
}
