/*
 * Both methods check the same flag, so one switch turns all request logging on or off.
 */
package com.dalrotia.xiaotanle.util;

import android.util.Log;

/**
 * 网络请求日志，Utility.debug为true时输出
 */
public class ILogPrinter {

	public static void URL(String msg) {
		if (Utility.debug) Log.d("URL", msg);
	}

	public static void Data(String msg) {
		if (Utility.debug) Log.d("Data", msg);
	}
}
