/*
 * Blocking HTTP helpers over HttpURLConnection, each with a 20 second connect timeout and a
 * disconnect when done. Get and Post return the body decoded as UTF-8 through read. GetBackground
 * downloads the start image only when its length has changed. Download streams a file to disk and
 * reports progress, cancellation, completion or failure to a ResponseHandler.
 */
package com.dalrotia.xiaotanle.util;


import com.dalrotia.xiaotanle.update.ResponseHandler;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 简单的HTTP请求
 */
public class HttpRequest2 {

	public static String Get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		try {
			return new String(read(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static String Post(String url, List<NameValuePair> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			// The form body is written before getInputStream is called, which sends the request
			// and reads the reply.
			StreamHelper.write(conn.getOutputStream(), URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			return new String(read(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 启动图长度与上次不同时下载到/sdcard/xiaotanle/zbbackground
	 * @return 新的长度，没有保存时为0
	 */
	public static int GetBackground(String url, int lastLen) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		try {
			int len = conn.getContentLength();
			// Nothing is downloaded when the status is not 200, the length is unknown (-1) or
			// equals lastLen. For example, lastLen 51200 and a 51200-byte image return 0.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || len <= 0 || len == lastLen) {
				return 0;
			}
			byte[] data = read(conn.getInputStream());
			File dir = new File("/sdcard/xiaotanle");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "zbbackground"));
			try {
				StreamHelper.write(out, data);
			} finally {
				out.close();
			}
			return len;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载文件，进度和结果通过handler回调
	 */
	public static void Download(String url, String savePath, boolean isOverwrite, ResponseHandler handler) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			int contentLength = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// The append flag is the opposite of isOverwrite, so passing false adds to an existing
			// file.
			out = new FileOutputStream(savePath, !isOverwrite);
			byte[] buf = new byte[4096];
			int readLength = 0;
			int len;
			while ((len = in.read(buf)) > 0) {
				// Cancellation is checked after each read, so the chunk just read is not written;
				// finally still closes the file and the connection.
				if (handler.isCancle()) {
					in.close();
					handler.onStoped();
					return;
				}
				out.write(buf, 0, len);
				readLength += len;
				handler.OnProgress(contentLength, len, readLength, buf, len);
			}
			in.close();
			handler.onFinshed();
		} catch (Exception e) {
			// Exceptions thrown by the handler's own callbacks also end up in onError.
			handler.onError(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			baos.write(buf, 0, len);
		}
		// The stream is closed here, so callers must not reuse it.
		in.close();
		return baos.toByteArray();
	}
}
