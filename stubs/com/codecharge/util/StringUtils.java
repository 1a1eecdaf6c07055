/*
 * Stand-in for the web framework's string helpers.
 */
package com.codecharge.util;

public class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Replaces every occurrence of from in text with to. */
	public static String replace(String text, String from, String to) {
		return text == null ? null : text.replace(from, to);
	}
}
