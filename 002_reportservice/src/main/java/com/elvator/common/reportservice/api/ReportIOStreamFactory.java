/*
 * Adds reading to the output stream factory: init takes a report job result, and content comes
 * back as an InputStream or activation DataSource.
 */
package com.elvator.common.reportservice.api;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import javax.activation.DataSource;

public interface ReportIOStreamFactory extends ReportOutputStreamFactory
{
  void init(ReportJobResult reportJobResult);

  InputStream createInputStream() throws SQLException, IOException;

  DataSource getDataSource() throws SQLException, IOException;

}
