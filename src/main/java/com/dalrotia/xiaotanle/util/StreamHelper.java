/*
 * Writes the whole array and flushes, leaving the caller to close the stream.
 */
package com.dalrotia.xiaotanle.util;

import java.io.IOException;
import java.io.OutputStream;

public class StreamHelper {

	public static void write(OutputStream os, byte[] data) throws IOException {
		os.write(data);
		os.flush();
	}
}
