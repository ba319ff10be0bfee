/*
 * Exception for a report request that was deliberately aborted, marked by LogAs for DEBUG-level
 * logging; each constructor just passes its message and cause to ReportRuntimeException.
 */
package com.elvator.common.reportservice.api;

import com.elvator.common.logging.Level;
import com.elvator.common.logging.LogAs;

/**
 * Thrown to signal that a Report request has been deliberately aborted.
 * 
 */
@LogAs(level = Level.DEBUG)
public class ReportAbortedException extends ReportRuntimeException
{

  /**
   * Fixed version id for Java serialization of this exception.
   */
  private static final long serialVersionUID = 1L;

  public ReportAbortedException()
  {
    super();
  }

  public ReportAbortedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ReportAbortedException(String message)
  {
    super(message);
  }

  public ReportAbortedException(Throwable cause)
  {
    super(cause);
  }

}
