/*
 * Exception for report service failures; its four constructors pass message and cause unchanged to
 * PlateauException.
 */
package com.elvator.common.reportservice.api;

import com.elvator.common.core.api.PlateauException;

public class ReportServiceException extends PlateauException {

   private static final long serialVersionUID = 1L;

   public ReportServiceException() {
   }

   public ReportServiceException(String message) {
      super(message);
   }

   public ReportServiceException(Throwable cause) {
      super(cause);
   }

   public ReportServiceException(String message, Throwable cause) {
      super(message, cause);
   }

}
