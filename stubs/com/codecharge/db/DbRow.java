/*
 * Stand-in for the web framework's result row: column values by label, names matched without
 * regard to case, as SQL Server matches them.
 */
package com.codecharge.db;

import java.util.LinkedHashMap;
import java.util.Locale;

public class DbRow {
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	void put(String column, Object value) {
		values.put(column.toUpperCase(Locale.ROOT), value);
	}

	Object first() {
		return values.values().iterator().next();
	}

	public Object get(String column) {
		return values.get(column.toUpperCase(Locale.ROOT));
	}
}
