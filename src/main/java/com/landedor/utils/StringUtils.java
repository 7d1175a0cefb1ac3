/*
 * isNotBlank is false for null, for empty strings and for whitespace-only strings such as "  ".
 */
package com.landedor.utils;

public class StringUtils {

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
}
