/*
 * Stand-in for the web framework's database connection, over plain JDBC. getRows reads the whole
 * result, since callers close the connection before they walk the rows.
 */
package com.codecharge.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

public class JDBCConnection {
	private final Connection connection;

	JDBCConnection(Connection connection) {
		this.connection = connection;
	}

	public Enumeration getRows(String sql) throws SQLException {
		Vector<DbRow> rows = new Vector<DbRow>();
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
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
			return st.executeUpdate(sql);
		}
	}

	public void closeConnection() throws SQLException {
		connection.close();
	}
}
