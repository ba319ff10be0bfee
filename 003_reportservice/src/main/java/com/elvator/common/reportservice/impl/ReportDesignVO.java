/*
 * Carries what the service reads from a design: descriptive strings such as the title, an ordered
 * list of parameters and a list of datasets, as filled by getReportDesignVO. Tests read the
 * parameter list by index, so its order is the order the service produced, with the built-in
 * destination and format parameters placed among the design's own.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.reportservice.api.ReportParameter;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable description of a report design: its metadata, parameters and datasets.
 */
public class ReportDesignVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String reportName;
	private String displayName;
	private String createdby;
	private String comments;
	private String description;
	private String author;
	private String title;
	/**
	 * Held as a String, not a boolean; nothing here checks its value.
	 */
	private String suppressTargetUser;
	/**
	 * Typed by the ReportParameter interface; entries are concrete kinds such as
	 * TextBoxReportParameter, and callers cast by kind to reach values or defaults.
	 */
	private List<ReportParameter> reportParameters;
	private List<ReportDatasetVO> datasets;

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCreatedby() {
		return createdby;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSuppressTargetUser() {
		return suppressTargetUser;
	}

	public void setSuppressTargetUser(String suppressTargetUser) {
		this.suppressTargetUser = suppressTargetUser;
	}

	public List<ReportParameter> getReportParameters() {
		return reportParameters;
	}

	/**
	 * Keeps the given list itself without copying it.
	 */
	public void setReportParameters(List<ReportParameter> reportParameters) {
		this.reportParameters = reportParameters;
	}

	public List<ReportDatasetVO> getDatasets() {
		return datasets;
	}

	public void setDatasets(List<ReportDatasetVO> datasets) {
		this.datasets = datasets;
	}
}
