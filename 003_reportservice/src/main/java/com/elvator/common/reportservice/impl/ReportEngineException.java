/*
 * Signals report engine failures as a ReportServiceException subtype, so callers catching the
 * service exception also catch these; its four constructors pass message and cause straight to the
 * parent.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.ReportServiceException;

public class ReportEngineException extends
		ReportServiceException
{
	private static final long serialVersionUID = 1L;

	public ReportEngineException()
	{
		super();
	}

	public ReportEngineException(
		String message, 
		Throwable cause)
	{
		super(message, cause);
	}

	public ReportEngineException(String message)
	{
		super(message);
	}

	public ReportEngineException(
		Throwable cause)
	{
		super(cause);
	}

}
