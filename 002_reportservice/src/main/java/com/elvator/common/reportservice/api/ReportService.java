package com.elvator.common.reportservice.api;

import com.elvator.common.reportservice.impl.LibraryDesignVO;
import com.elvator.common.reportservice.impl.ReportDatasetVO;
import com.elvator.common.reportservice.impl.ReportDesignFileException;
import com.elvator.common.reportservice.impl.ReportDesignVO;
import com.elvator.common.reportservice.impl.ReportEngineException;
import com.elvator.common.reportservice.impl.ReportRunVO;

import java.io.OutputStream;
import java.util.List;

/**
 * API for managing reports and report designs
 * 
 */
public interface ReportService
{
  /**
   * Library designs are passed so the design's library references can be resolved.
   */
  ReportDesignVO getReportDesignVO(String reportDesignXML, List<LibraryDesignVO> libraryDesigns)
      throws ReportEngineException, ReportDesignFileException;

  /**
   * Returns whether the design, with its libraries, reads from an XML data source.
   */
  Boolean isReportUsesXMLDatasource(String reportDesignXML, List<LibraryDesignVO> libraryDesigns)
      throws ReportEngineException, ReportDesignFileException;

  /**
   * Processes report design.
   * 
   * @param reportDesignXML
   * @param reportsDirectory
   * @param libraryDirectory
   * @param libraryDesigns
   * @param reportDatasets
   * @return the processed report design
   * @throws ReportDesignFileException
   */
  String getProcessedReportDesign(String reportDesignXML,
                                  String reportsDirectory,
                                  String libraryDirectory,
                                  List<LibraryDesignVO> libraryDesigns,
                                  ReportDatasetVO[] reportDatasets)
      throws ReportDesignFileException;

  /**
   * Processes library designs.
   * 
   * @param libraryDesigns
   * @return the processed library designs
   * @throws ReportEngineException
   */
  @Deprecated
  List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraryDesigns) throws ReportEngineException;

  /**
   * The library directory is given explicitly so processed libraries are resolved against it.
   */
  List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraryDesigns, String libraryDirectory) throws ReportEngineException;

  /**
   * Images produced by the run are written through the given factory, separately from the main
   * output stream.
   */
  void runReport(ReportRunVO runInfo, OutputStream out, String emitterId, ReportImageOutputStreamFactory reportImageOutputStreamFactory)
      throws ReportEngineException;

  /**
   * Performs any sanitization necessary on the given reportDesign. The specified reportName is used for
   * logging/tracing.
   * 
   * @param reportDesign
   *          a design that may be unsafe or which may have failed sanitization in the past
   * @param reportName
   *          an identifier for the report being sanitized, to be used for logging/tracing purposes
   * @return a safe version of the report design
   * @throws ReportServiceException
   *           if the given report design cannot be sanitized
   */
  String sanitizeReportDefinition(String reportDesign, String reportName) throws ReportServiceException;

  /**
   * Performs any sanitization necessary on the given libraryDesign. The specified libraryName is used for
   * logging/tracing.
   * 
   * @param libraryDesign
   *          a design that may be unsafe or which may have failed sanitization in the past
   * @param libraryName
   *          an identifier for the library being sanitized, to be used for logging/tracing purposes
   * @return a safe version of the library design
   * @throws ReportServiceException
   *           if the given library design cannot be sanitized
   */
  String sanitizeLibraryDesign(String libraryDesign, String libraryName) throws ReportServiceException;

}
