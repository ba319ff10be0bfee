/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.util.exceptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles an exception raised while another outcome is already under way, such as a failed close
 * during cleanup: it is logged and not rethrown.
 */
public final class ExceptionHandler {

	private static final Logger logger = Logger.getLogger(ExceptionHandler.class.getName());

	private ExceptionHandler() {
	}

	public static void handleSecondaryException(Throwable throwable) {
		logger.log(Level.WARNING, "Secondary exception ignored", throwable);
	}
}
