/*
 * Read access to a report job result's IDs, name, content type and owner.
 */
package com.elvator.common.reportservice.api;

public interface ReportJobResult
{
  String getReportJobResultID();

  Long getReportID();

  String getReportName();

  String getContentType();

  String getJobOwner();

  String getJobOwnerType();
}
