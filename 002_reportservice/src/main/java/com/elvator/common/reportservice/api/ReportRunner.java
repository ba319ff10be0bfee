package com.elvator.common.reportservice.api;

import com.elvator.common.reportservice.impl.ReportEngineException;

import java.io.OutputStream;

/**
 * API for running a report.
 * 
 */
public interface ReportRunner
{
  /**
   * Runs a report and writes the output to the given OutputStream
   * 
   * @param out
   *          the OutputStream to write the results to
   * @throws ReportEngineException
   *           if the report cannot be run for some reason
   */
  void run(OutputStream out) throws ReportEngineException;
}
