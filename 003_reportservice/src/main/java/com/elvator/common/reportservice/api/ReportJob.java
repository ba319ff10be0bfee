package com.elvator.common.reportservice.api;

/**
 * A report job identified by ID with a result content type.
 */
public interface ReportJob {

   /** An ID by which this job can be retrieved.*/
   public String getJobID();
   
   /** MIME Content type of the result of this report.*/   
   public String getContentType();


}
