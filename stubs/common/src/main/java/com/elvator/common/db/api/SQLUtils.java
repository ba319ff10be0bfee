/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.db.api;

import java.sql.SQLException;

/**
 * SQL error checks.
 */
public final class SQLUtils {

	/** SQLState class 57014: the statement was cancelled (SQL standard, also PostgreSQL and H2). */
	private static final String SQLSTATE_CANCELLED = "57014";

	/** ORA-01013: user requested cancel of current operation. */
	private static final int ORACLE_CANCELLED = 1013;

	private SQLUtils() {
	}

	/**
	 * Whether the database cancelled the statement, by request or after its query timeout.
	 */
	public static boolean isOperationCancelledError(SQLException e) {
		return SQLSTATE_CANCELLED.equals(e.getSQLState()) || e.getErrorCode() == ORACLE_CANCELLED;
	}
}
