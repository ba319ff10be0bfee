package com.elvator.common.reportservice.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.activation.DataSource;

/**
 * Factory class capable of creating input and output streams and data sources for report requester and provider.
 */
public interface ReportIOStreamFactory {

   /**
    * Called with the job before any stream or data source is requested.
    */
   public void init (ReportJob reportJob);
   
   public InputStream createInputStream() throws SQLException, IOException;

   public OutputStream createOutputStream() throws SQLException, IOException;

   /**
    * May throw SQLException, since the content may be held in a database.
    */
   public DataSource getDataSource() throws SQLException, IOException;

}
