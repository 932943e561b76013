/*
 * Names the active network type as a string.
 */
package com.dalrotia.xiaotanle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** 联网方式，如"WIFI"、"MOBILE/LTE"，没有网络时为"" */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// Only mobile networks add the subtype, as in "MOBILE/LTE". A network that is present but
		// not connected still gets its name.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return info.getTypeName() + "/" + info.getSubtypeName();
		}
		return info.getTypeName();
	}
}
