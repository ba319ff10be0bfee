/*
 * Report job result whose content length and file name can be read and set, and whose creation
 * timestamp and last-updating user can be set.
 */
package com.elvator.common.reportservice.api;

import java.sql.Timestamp;

public interface UpdateableReportJob extends ReportJobResult
{
  public Long getContentLength();

  public void setContentLength(Long contentLength);

  public String getReportFilename();

  public void setReportFilename(String reportFilename);

  public void setCreationTimestamp(Timestamp creationTimestamp);

  public void setLastUpdateUser(String plateauUserGUID);

}
