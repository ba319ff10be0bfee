/*
 * Carries the inputs of one report run: design, libraries, parameter values, locale, image and
 * base URLs, XML data, context map and background-job settings. Each field starts null or false
 * and is read and written through plain accessors, except the library list, which is copied into
 * an unmodifiable list when set.
 */
package com.elvator.common.reportservice.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReportRunVO implements Serializable
{
	/**
	 * Serialization needs every stored map, list and value to be serializable too; Map and List
	 * are interfaces here, so that depends on the instances passed in.
	 */
	private Map<String, Object> reportParams = null;
	private List<LibraryDesignVO> libraries = null;
	private Locale locale = null;
	private String reportDesign = null;
	private static final long serialVersionUID = 1L;
	private String baseImageURL = null;
	private String imageOutputDirectory = null;
	private String baseURL = null;
	private String XMLData = null;
	private boolean isBackGroundJob = false;
	private String timeoutLabel = null;
	private String reportName = null;
	private String reportRunningUser = null;
	private Map<String,Object> contextMap = null;
	
	public ReportRunVO()
	{
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public String getReportDesign()
	{
		return reportDesign;
	}

	public void setReportDesign(String reportDesign)
	{
		this.reportDesign = reportDesign;
	}

	public List<LibraryDesignVO> getLibraries()
	{
		return libraries;
	}

	public void setLibraries(List<LibraryDesignVO> libraries)
	{
		// Copying before wrapping keeps later changes to the caller's list from reaching this
		// object, and getLibraries returns a list that throws on modification; null stays null.
		this.libraries = libraries == null ? null : 
			Collections.unmodifiableList(
				new ArrayList<LibraryDesignVO>(libraries));
	}

	public Map<String, Object> getReportParams()
	{
		return reportParams;
	}

	/**
	 * The parameter map is stored by reference, so the caller and this object share later changes
	 * to it.
	 */
	public void setReportParams(Map<String, Object> reportParams)
	{
		this.reportParams = reportParams;
	}

	public String getBaseImageURL()
	{
		return baseImageURL;
	}

	public void setBaseImageURL(String baseImageURL)
	{
		this.baseImageURL = baseImageURL;
	}

	public String getImageOutputDirectory()
	{
		return imageOutputDirectory;
	}

	public void setImageOutputDirectory(String imageOutputDirectory)
	{
		this.imageOutputDirectory = imageOutputDirectory;
	}

	public String getBaseURL()
	{
		return baseURL;
	}

	public void setBaseURL(String baseURL)
	{
		this.baseURL = baseURL;
	}

	public String getXMLData()
	{
		return XMLData;
	}

	public void setXMLData(String data)
	{
		XMLData = data;
	}
	
	public Map<String,Object> getContextMap() {
		return contextMap;
	}

	/**
	 * The context map is also kept by reference rather than copied.
	 */
	public void setContextMap(Map<String,Object> contextMap) {
		this.contextMap = contextMap;
	}
	
	public boolean isBackGroundJob() {
		return isBackGroundJob;
	}

	public void setBackGroundJob(boolean isBackGroundJob) {
		this.isBackGroundJob = isBackGroundJob;
	}
	
	public String getTimeoutLabel() {
		return timeoutLabel;
	}

	public void setTimeoutLabel(String timeoutLabel) {
		this.timeoutLabel = timeoutLabel;
	}
	
	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	
	public String getReportRunningUser() {
		return reportRunningUser;
	}

	public void setReportRunningUser(String reportRunningUser) {
		this.reportRunningUser = reportRunningUser;
	}
	
}
