/*
 * Report timeout failure; as a ReportEngineException subclass, it is caught wherever that type is,
 * and its constructors pass message and cause through unchanged.
 */
package com.elvator.common.reportservice.impl;

public class CustomReportTimeoutException extends ReportEngineException {
    private static final long serialVersionUID = 1L;

    public CustomReportTimeoutException() {
    }

    public CustomReportTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomReportTimeoutException(String message) {
        super(message);
    }

    public CustomReportTimeoutException(Throwable cause) {
        super(cause);
    }

}
