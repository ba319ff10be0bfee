package com.elvator.common.reportservice.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * The value object to keep the report run information from view tier.
 *
 */
public class ReportRunVO implements Serializable{

	/**
	 * Request-level state gathered from the view tier. The class is Serializable, so every stored
	 * map and list value must also be serializable for the object to serialize.
	 */
	private Map<String,Object> reportParams = null;
	private List<LibraryDesignVO> libraries = null;
	private Locale locale = null;
	private String reportDesign = null;
	private static final long serialVersionUID = 1L;
	private String baseImageURL = null;
    private String imageOutputDirectory = null;
    private String baseURL = null;
    private String XMLData = null;
    
    private boolean isBackGroundJob = false;
    private String reportName = null;
    private String reportRunningUser = null;
	
	
    /**
     * ConvertionEngine context Map
     */
    private Map<String,Object> contextMap = null;
    
    /**
     * Maximum page count used when generating a PDF with this request.
     */
    private long pdfMaxPageCount;
	/**
	 * @return Returns the locale.
	 */
	public Locale getLocale() {
		return locale;
	}
	/**
	 * @param locale The locale to set.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	/**
	 * @return Returns the reportDesign.
	 */
	public String getReportDesign() {
		return reportDesign;
	}
	/**
	 * @param reportDesign The reportDesign to set.
	 */
	public void setReportDesign(String reportDesign) {
		this.reportDesign = reportDesign;
	}
	
	/**
	 * @return Returns the library design list.
	 */
	public List<LibraryDesignVO> getLibraries() {
		return libraries;
	}
	
	/**
	 * Sets the Library design to the report run VO. No library items can be added to or
	 * removed from the list passed in.
	 * @param libraries list of library designs
	 */
	public void setLibraries(List<LibraryDesignVO> libraries) {
		// Stores an unmodifiable snapshot: later changes to the caller's list do not show here,
		// and callers of getLibraries cannot add or remove items. The library objects themselves
		// are still shared.
		this.libraries = (libraries == null)? null : Collections.unmodifiableList(new ArrayList<LibraryDesignVO>(libraries));
	}
	/**
	 * @return Returns the reportParams.
	 */
	public Map<String,Object> getReportParams() {
		// Returns the live map rather than a copy, so changes made through it also affect
		// getReportFormat.
		return reportParams;
	}
	/**
	 * @param reportParams The reportParams to set.
	 */
	public void setReportParams(Map<String,Object> reportParams) {
		this.reportParams = reportParams;
	}
	/**
	 * @return Returns the baseImageURL.
	 */
	public String getBaseImageURL() {
		return baseImageURL;
	}
	/**
	 * @param baseImageURL The baseImageURL to set.
	 */
	public void setBaseImageURL(String baseImageURL) {
		this.baseImageURL = baseImageURL;
	}
	/**
	 * @return Returns the imageOutputDirectory.
	 */
	public String getImageOutputDirectory() {
		return imageOutputDirectory;
	}
	/**
	 * @param imageOutputDirectory The imageOutputDirectory to set.
	 */
	public void setImageOutputDirectory(String imageOutputDirectory) {
		this.imageOutputDirectory = imageOutputDirectory;
	}
	/**
	 * @return Returns the baseURL.
	 */
	public String getBaseURL() {
		return baseURL;
	}
	/**
	 * @param baseURL The baseURL to set.
	 */
	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}
	/**
	 * @return Returns the xMLData.
	 */
	public String getXMLData() {
		return XMLData;
	}
	/**
	 * @param data The xMLData to set.
	 */
	public void setXMLData(String data) {
		XMLData = data;
	}
	/**
	 * @return Returns the contextMap.
	 */
	public Map<String, Object> getContextMap() {
		return contextMap;
	}
	/**
	 * @param contextMap The contextMap to set.
	 */
	public void setContextMap(Map<String, Object> contextMap) {
		this.contextMap = contextMap;
	}
	/**
	 * @return Returns the isBackGroundJob.
	 */
	public boolean isBackGroundJob() {
		return isBackGroundJob;
	}
	/**
	 * @param isBackGroundJob The isBackGroundJob to set.
	 */
	public void setBackGroundJob(boolean isBackGroundJob) {
		this.isBackGroundJob = isBackGroundJob;
	}
	/**
	 * @return Returns the reportName.
	 */
	public String getReportName() {
		return reportName;
	}
	/**
	 * @param reportName The reportName to set.
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	/**
	 * @return Returns the reportRunningUser.
	 */
	public String getReportRunningUser() {
		return reportRunningUser;
	}
	/**
	 * @param reportRunningUser The reportRunningUser to set.
	 */
	public void setReportRunningUser(String reportRunningUser) {
		this.reportRunningUser = reportRunningUser;
	}
	
    public String getReportFormat() {
		// Reads the value chosen for the ReportFormatID parameter, for example "HTML", "PDF" or
		// "CSV". It returns null when there are no params and throws ClassCastException if the
		// value is not a String.
		return reportParams == null ? null : (String)reportParams.get("ReportFormatID");
	}
	/**
	 * @return the pdfMaxPageCount
	 */
	public long getPdfMaxPageCount() {
		// Defaults to 0 when it has never been set.
		return pdfMaxPageCount;
	}
	/**
	 * @param pdfMaxPageCount the pdfMaxPageCount to set
	 */
	public void setPdfMaxPageCount(long pdfMaxPageCount) {
		this.pdfMaxPageCount = pdfMaxPageCount;
	}
}
