/*
 * Case-insensitive compare where a must be non-null; a null b gives false.
 */
package com.dalrotia.xiaotanle.util;

public class StringHelper {

	public static boolean equalsIgnoreCase(String a, String b) {
		return a.equalsIgnoreCase(b);
	}
}
