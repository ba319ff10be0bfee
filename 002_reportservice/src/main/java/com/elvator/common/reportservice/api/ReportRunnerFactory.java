package com.elvator.common.reportservice.api;

import com.elvator.common.reportservice.impl.ReportRunVO;

/**
 * API for getting a {@link ReportRunner}, which can be used to run a report.
 * 
 */
public interface ReportRunnerFactory
{
  /**
   * The emitterId selects the output format, e.g. "html" or "pdf".
   */
  ReportRunner createReportRunner(ReportRunVO runInfo, String emitterId);
}
