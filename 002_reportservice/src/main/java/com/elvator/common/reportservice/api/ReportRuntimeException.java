package com.elvator.common.reportservice.api;

/**
 * Base of the unchecked exceptions a report run raises; passes through the runner unchanged.
 * 
 */
public class ReportRuntimeException extends RuntimeException
{

  /**
   * Fixed at 1 for all serialized forms of this exception.
   */
  private static final long serialVersionUID = 1L;

  public ReportRuntimeException()
  {
    super();
  }

  public ReportRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ReportRuntimeException(String message)
  {
    super(message);
  }

  public ReportRuntimeException(Throwable cause)
  {
    super(cause);
  }

}
