/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api;

/**
 * Base of the checked exceptions.
 */
public class PlateauException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlateauException() {
	}

	public PlateauException(String message) {
		super(message);
	}

	public PlateauException(Throwable cause) {
		super(cause);
	}

	public PlateauException(String message, Throwable cause) {
		super(message, cause);
	}
}
