/*
 * Gives null-safe emptiness checks on text; isNotEmpty is the exact negation of isEmpty.
 */
package com.belrerel.android.util;

public class StringHelper {

	/**
	 * Null and "" are empty; any other text, blanks included, is not.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
}
