/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.persistence.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An SQL text with ? placeholders and the values for them, in order.
 */
public class ParameterizedSqlVOX implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sql;

	private final ArrayList<?> parameters;

	public ParameterizedSqlVOX(String sql, ArrayList<?> parameters) {
		this.sql = sql;
		this.parameters = parameters;
	}

	public String getSQL() {
		return sql;
	}

	public ArrayList<?> getParameters() {
		return parameters;
	}
}
