/*
 * Supplies an OutputStream for report output; creation may throw SQL or I/O exceptions.
 */
package com.elvator.common.reportservice.api;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public interface ReportOutputStreamFactory
{
  OutputStream createOutputStream() throws SQLException, IOException;
}
