package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.ReportServiceException;

/**
 * Indicates a Report Design File Exception that may have occurred within a Report Service method invocation.
 */
public class ReportDesignFileException extends ReportServiceException {

	/**
	 * Serialisable through its superclass; the version is fixed so that serialised forms stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new ReportDesignFileException exception.
	 * 
	 * @param message
	 *            the exception message
	 */
	public ReportDesignFileException(final String message) {
		// Each constructor passes its arguments straight to ReportServiceException, so this type
		// adds no state, only a more specific kind for design file failures.
		super(message);
	}

	/**
	 * Create a new ReportDesignFileException exception with a message and
	 * {@code cause}.
	 * 
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the cause. A {@code null} value is permitted, and indicates
	 *            that the cause is nonexistent or unknown.
	 */
	public ReportDesignFileException(final String message,
					final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create a new ReportDesignFileException exception.
	 */
	public ReportDesignFileException() {
		super();
	}

	/**
	 * Create a new ReportDesignFileException exception that wraps
	 * {@code cause}.
	 * 
	 * @param cause
	 *            the cause. A {@code null} value is permitted, and indicates
	 *            that the cause is nonexistent or unknown.
	 */
	public ReportDesignFileException(final Throwable cause) {
		super(cause);
	}
}
