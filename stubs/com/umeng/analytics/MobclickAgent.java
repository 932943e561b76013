// Stand-in for Umeng analytics' MobclickAgent. Analytics is not rebuilt (the event calls do nothing);
// online parameters are read from System properties named "umeng.<key>" (none by default).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static String getConfigParams(Context context, String key) {
		return System.getProperty("umeng." + key);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}
}
