/*
 * Stand-in for the web framework's database helpers.
 */
package com.codecharge.db;

import java.sql.SQLException;
import java.util.Enumeration;

public class DBTools {
	/** The first column of the first row of SELECT expression FROM table WHERE where, or null. */
	public static Object dLookUp(String expression, String table, String where, String connectionName)
			throws SQLException {
		JDBCConnection conn = JDBCConnectionFactory.getJDBCConnection(connectionName);
		try {
			Enumeration rows = conn.getRows("SELECT " + expression + " FROM " + table + " WHERE " + where);
			return rows.hasMoreElements() ? ((DbRow) rows.nextElement()).first() : null;
		} finally {
			conn.closeConnection();
		}
	}
}
