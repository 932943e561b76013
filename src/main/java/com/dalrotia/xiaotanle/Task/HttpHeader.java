/*
 * Holds one HTTP header as a fixed key and a changeable value, with a case-insensitive key check
 * and a case-sensitive equality.
 */
package com.dalrotia.xiaotanle.Task;

import com.dalrotia.xiaotanle.util.StringHelper;

public final class HttpHeader {
	public final String key;

	public String value;

	public HttpHeader(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public final boolean isKeyEquals(String key) {
		// Returns false when either key is null; otherwise StringHelper.equalsIgnoreCase compares
		// the two keys.
		return this.key != null && key != null ? StringHelper.equalsIgnoreCase(
				key, this.key) : false;
	}

	@Override
	public final boolean equals(Object o) {
		// Matches only another HttpHeader whose key and value are non-null and equal to these
		// ones, case-sensitively.
		return o instanceof HttpHeader
				&& ((HttpHeader) o).key != null
				&& ((HttpHeader) o).key.equals(this.key)
				&& ((HttpHeader) o).value != null
				&& ((HttpHeader) o).value.equals(this.value);
	}
}
