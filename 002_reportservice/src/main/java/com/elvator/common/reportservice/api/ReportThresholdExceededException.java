package com.elvator.common.reportservice.api;

import com.elvator.common.logging.Level;
import com.elvator.common.logging.LogAs;

/**
 * Thrown to signal that a Report request has exceeded some stated limit or
 * threshold.
 * 
 * <p>
 * For example, this exception may be thrown if a Report would exceed the size
 * or page count limits specified for a request.
 * 
 */
@LogAs(level = Level.INFO)
public class ReportThresholdExceededException extends ReportRuntimeException
{

  private static final long serialVersionUID = 1L;

  public enum Type
  {
    /**
     * ByteLimit is for output size, PageLimit for page count.
     */
    ByteLimit, PageLimit,
  }

  /**
   * May be null if a caller passes null; getType returns it unchanged.
   */
  private final Type type;

  public ReportThresholdExceededException(Type type)
  {
    super();
    this.type = type;
  }

  public ReportThresholdExceededException(Type type, String message, Throwable cause)
  {
    super(message, cause);
    this.type = type;
  }

  public ReportThresholdExceededException(Type type, String message)
  {
    super(message);
    this.type = type;
  }

  public ReportThresholdExceededException(Type type, Throwable cause)
  {
    super(cause);
    this.type = type;
  }

  /**
   * Lets handlers tell a size limit from a page limit without parsing the message.
   */
  public Type getType()
  {
    return type;
  }

}
