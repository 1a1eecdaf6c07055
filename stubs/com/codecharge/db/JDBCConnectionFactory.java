/*
 * Stand-in for the web framework's connection factory (the framework's runtime is not served by
 * any package registry). It opens plain JDBC connections from the settings file
 * connections.properties on the class path: NAME.url, NAME.user and NAME.password.
 */
package com.codecharge.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class JDBCConnectionFactory {
	public static JDBCConnection getJDBCConnection(String name) throws SQLException {
		Properties settings = new Properties();
		try (InputStream in = JDBCConnectionFactory.class.getResourceAsStream("/connections.properties")) {
			if (in == null) throw new SQLException("connections.properties is not on the class path");
			settings.load(in);
		} catch (IOException e) {
			throw new SQLException("cannot read connections.properties", e);
		}
		String url = settings.getProperty(name + ".url");
		if (url == null) throw new SQLException("no connection named " + name);
		return new JDBCConnection(DriverManager.getConnection(url,
				settings.getProperty(name + ".user", ""), settings.getProperty(name + ".password", "")));
	}
}
