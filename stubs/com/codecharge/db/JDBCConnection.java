/*
 * Stand-in for the web framework's database connection, over plain JDBC. getRows reads the whole
 * result, since callers close the connection before they walk the rows.
 * H2 stands in for SQL Server here, and it does not parse a few T-SQL forms that the reports use:
 * CONVERT with a date style (111, 112, 120, and back from a yyyymmdd number) and COLLATE. Before H2
 * runs a statement, those forms, and only those, are rewritten to H2's FORMATDATETIME and
 * PARSEDATETIME, and COLLATE is dropped.
 */
package com.codecharge.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

public class JDBCConnection {
	private static final String[][] SQL_SERVER_TO_H2 = {
		{"(?i)convert\\(\\s*datetime\\s*,\\s*convert\\(\\s*varchar\\s*,\\s*([\\w.]+)\\s*\\)\\s*,\\s*112\\s*\\)",
			"PARSEDATETIME(CAST($1 AS VARCHAR), 'yyyyMMdd')"},
		{"(?i)convert\\(\\s*char\\(\\d+\\)\\s*,\\s*([\\w.]+)\\s*,\\s*111\\s*\\)", "FORMATDATETIME($1, 'yyyy/MM/dd')"},
		{"(?i)convert\\(\\s*char\\(\\d+\\)\\s*,\\s*([\\w.]+)\\s*,\\s*112\\s*\\)", "FORMATDATETIME($1, 'yyyyMMdd')"},
		{"(?i)convert\\(\\s*char\\(\\d+\\)\\s*,\\s*([\\w.]+)\\s*,\\s*120\\s*\\)", "FORMATDATETIME($1, 'yyyy-MM-dd HH:mm:ss')"},
		{"(?i)\\s+collate\\s+\\w+", ""},
	};

	private final Connection connection;

	JDBCConnection(Connection connection) {
		this.connection = connection;
	}

	private static String toH2(String sql) {
		for (String[] form : SQL_SERVER_TO_H2) {
			sql = sql.replaceAll(form[0], form[1]);
		}
		return sql;
	}

	/** The rows of a query; each ? in sql takes the next of params. */
	public Enumeration getRows(String sql, Object... params) throws SQLException {
		Vector<DbRow> rows = new Vector<DbRow>();
		try (PreparedStatement st = connection.prepareStatement(toH2(sql))) {
			for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				DbRow row = new DbRow();
				for (int c = 1; c <= meta.getColumnCount(); c++) {
					row.put(meta.getColumnLabel(c), rs.getObject(c));
				}
				rows.add(row);
			}
		}
		return rows.elements();
	}

	public int executeUpdate(String sql) throws SQLException {
		try (Statement st = connection.createStatement()) {
			return st.executeUpdate(toH2(sql));
		}
	}

	public void closeConnection() throws SQLException {
		connection.close();
	}
}
