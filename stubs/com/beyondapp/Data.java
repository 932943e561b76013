// Stand-in for the ad SDK's Data. Ads are not rebuilt: download does nothing.
package com.beyondapp;

import android.content.Context;

public class Data {

	public static void download(Context context, String adId, AdType type) {
	}
}
