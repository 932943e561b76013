/*
 * File helpers for external storage, plus a disk cache of request responses. getTextSdCard and
 * saveTextSdCard both name the cache file by hashing the request URL through cacheFile. A response
 * saved for a URL is therefore read back by the next request for the same URL. Both methods do
 * nothing when external storage is not mounted.
 */
package com.dalrotia.xiaotanle.util;

import android.os.Environment;

import com.dalrotia.xiaotanle.Task.HttpRequest;
import com.dalrotia.xiaotanle.Task.PropertyInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean isSDWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡根目录，不可用时为null */
	public static String getExternalStoragePath() {
		return isSDWriteable() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static void copyFile(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which ends the loop; data moves in
			// 4096-byte chunks.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** url最后一段作为文件名 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 请求的缓存文件，以md5(url)命名 */
	private static File cacheFile(String url) {
		return new File(getExternalStoragePath() + "/xiaotanle/cache", new Md5FileNameGenerator().generate(url));
	}

	/** 读取请求的缓存，没有时为null */
	public static byte[] getTextSdCard(PropertyInfo prop) {
		if (!isSDWriteable()) {
			return null;
		}
		File file = cacheFile(prop.requestUrl);
		if (!file.exists()) {
			return null;
		}
		// The buffer is sized from the file length, and readFully throws rather than leaving it
		// partly filled.
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把请求返回的数据写入缓存 */
	public static void saveTextSdCard(HttpRequest req) {
		if (!isSDWriteable() || req.receiveData == null) {
			return;
		}
		File file = cacheFile(req.propInfo.requestUrl);
		// The cache directory is created on the first save.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				StreamHelper.write(out, req.receiveData);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
