/*
 * Serializable carrier for one report dataset: its name, comments, custom XML, query text,
 * parameterized SQL and a list of skip positions. Every setter except the one for skip positions
 * stores the reference it is given. Skip positions are copied into a read-only list, so that list
 * cannot change once it is set.
 */
package com.elvator.common.reportservice.impl;

import com.elvator.common.persistence.api.ParameterizedSqlVOX;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportDatasetVO implements Serializable {

	private String name = null;
	private String comments = null;
	private String customXml = null;
	private String query = null;
	private static final long serialVersionUID = 1L;
	private ParameterizedSqlVOX parameterSQLVOX = null;

	/**
	 * Null until set; afterwards it holds an unmodifiable copy.
	 */
	private List<Long> skipPositions; 

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCustomXml() {
		return customXml;
	}

	public void setCustomXml(String customXml) {
		this.customXml = customXml;
	}

	public ParameterizedSqlVOX getParameterSQLVOX() {
		return parameterSQLVOX;
	}

	public void setParameterSQLVOX(ParameterizedSqlVOX parameterSQLVOX) {
		this.parameterSQLVOX = parameterSQLVOX;
	}

	/**
	 * @return the skipPositions
	 */
	public List<Long> getSkipPositions() {
		return skipPositions;
	}

	/**
	 * @param skipPositions the skipPositions to set
	 */
	public void setSkipPositions(List<Long> skipPositions) {
		// The copy means later changes to the caller's list are not seen here. Trying to change
		// the returned list throws UnsupportedOperationException. A null argument is stored as
		// null.
		this.skipPositions = skipPositions == null ? null : Collections.unmodifiableList(new ArrayList<Long>(skipPositions)); 
	}

}
