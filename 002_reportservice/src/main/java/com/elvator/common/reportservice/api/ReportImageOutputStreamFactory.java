package com.elvator.common.reportservice.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Factory for creating an {@link OutputStream} to an image file during a
 * report-run.
 * 
 */
public interface ReportImageOutputStreamFactory
{
  /**
   * The id and type identify the image written during the report run.
   */
  OutputStream createImageOutputStream(String id, String type) throws IOException;

  /**
   * Produces a record identifier for the given product id.
   */
  String generateRecordID(int productID);

}
