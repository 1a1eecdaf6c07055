/*
 * Stand-in for the web framework's value conversions. A missing value becomes "" as text, since
 * callers compare and measure the text without a null check.
 */
package com.codecharge.util;

public class Utils {
	public static String convertToString(Object value) {
		return value == null ? "" : value.toString();
	}

	public static Long convertToLong(Object value) {
		return value == null ? null : Long.valueOf(value.toString().trim());
	}
}
