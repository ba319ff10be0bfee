/*
 * Declares the report operations: reading a design's metadata and whether it uses an XML data
 * source, preparing designs and libraries against a resource path, running a report into an output
 * stream, and sanitizing design and library XML for a tenant. The methods that read a design take
 * the library designs alongside the design XML.
 */
package com.elvator.common.reportservice.api;

import com.elvator.common.reportservice.impl.CustomReportTimeoutException;
import com.elvator.common.reportservice.impl.LibraryDesignVO;
import com.elvator.common.reportservice.impl.ReportDatasetVO;
import com.elvator.common.reportservice.impl.ReportDesignFileException;
import com.elvator.common.reportservice.impl.ReportDesignVO;
import com.elvator.common.reportservice.impl.ReportEngineException;
import com.elvator.common.reportservice.impl.ReportRunVO;

import java.io.OutputStream;
import java.util.List;

public interface ReportService {

    public ReportDesignVO getReportDesignVO(final String reportDesignXML, List<LibraryDesignVO> libraryDesignVOList)
            throws ReportEngineException, ReportDesignFileException;

    public Boolean isReportUsesXMLDatasource(final String reportDesignXML, List<LibraryDesignVO> libraryDesignVOList)
            throws ReportEngineException, ReportDesignFileException;

    public String getProcessedReportDesign(String jasperXML, String resourcePath, String processedJasperXML,
            List<LibraryDesignVO> libraryDesignVOList, ReportDatasetVO[] reportDatasetVOs)
            throws ReportDesignFileException;

    /**
     * Deprecated in favour of the overload that also takes a resource path.
     */
    @Deprecated
    public List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraryDesignVOList)
            throws ReportEngineException;

    public List<LibraryDesignVO> getProcessedLibraries(List<LibraryDesignVO> libraryDesignVOList, String resourcePath)
            throws ReportEngineException;

    /**
     * Deprecated in favour of the overload that also takes a PDF security key store; both may
     * throw CustomReportTimeoutException, which is itself a ReportEngineException.
     */
    @Deprecated
    public void runReport(ReportRunVO report, OutputStream os)
            throws ReportEngineException, CustomReportTimeoutException;
    
    public void runReport(ReportRunVO report, OutputStream os, String pdfSecurityKeyStore)
            throws ReportEngineException, CustomReportTimeoutException;

    /**
     * Both sanitize methods take raw XML and a tenant id and return a string, reporting failures
     * as ReportServiceException rather than ReportEngineException.
     */
    public String sanitizeReportDefinition(String reportDefinition, String tenantId) throws ReportServiceException;

    public String sanitizeLibraryDesign(String libraryDesign, String tenantId) throws ReportServiceException;
}
