/*
 * Application entry that stores itself in a static, reads the API host and sets up the image
 * loader before any screen starts. The host comes from the manifest meta-data API_HOST unless the
 * api.host system property is set. The static getters then serve the host to the rest of the app.
 */
package com.dalrotia.xiaotanle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.beyondapp.AdType;
import com.beyondapp.Data;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.UUID;

public class UILApplication extends Application {

	public static UILApplication uilApplication;

	/** 原生广告列表，null表示没有广告 */
	public static List<NativeAd> dianleNativeAds;

	private static String webServerHost;

	/**
	 * One entry of the native ad list, holding only plain string fields.
	 */
	public static class NativeAd {
		public String name;
		public String icon;
		public String text;
		public String ad_id;
		public String banner;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		uilApplication = this;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			webServerHost = appInfo.metaData.getString("API_HOST");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (System.getProperty("api.host") != null) {
			// The system property wins over the manifest value because it is read last.
			webServerHost = System.getProperty("api.host");
		}
		// 录音文件以md5(url)存在externalCacheDir下，所以图片缓存也用同一目录和命名
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(getExternalCacheDir(), null, new Md5FileNameGenerator()))
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static String getWebServerHost() {
		return webServerHost;
	}

	/** 分享链接前缀，后面接ArticleId */
	public static String GetShareServerHost() {
		return getWebServerHost() + "share/";
	}

	public static String getDeviceId(Context context) {
		// A random UUID is created on the first call and committed to the "device" preferences, so
		// later calls return the same id.
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = sp.getString("DeviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("DeviceId", id).commit();
		}
		return id;
	}

	/** 广告不在本地构建，交给广告SDK */
	public static void loadNativeAdViews(Activity activity) {
		Data.download(activity, activity.getPackageName(), AdType.NATIVEADLIST);
	}
}
