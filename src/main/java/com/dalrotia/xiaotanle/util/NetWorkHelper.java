/*
 * Reduces the device's connection state to one number code.
 */
package com.dalrotia.xiaotanle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetWorkHelper {

	/**
	 * @return 0 没有连接，1 WIFI，2 移动网络，3 飞行模式
	 */
	public static int checkNetWorkConnection(Context context) {
		// Airplane mode is checked first, so it returns 3 even if Wi-Fi has been turned back on.
		if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
			return 3;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
