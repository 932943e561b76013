/*
 * Getters and setters for app settings and one-time flags, all kept in the private "setting"
 * preferences. Each call fetches the preferences anew and writes with commit, so a value is on
 * disk when the setter returns. The one-time flags are only ever set to true here, never cleared.
 */
package com.dalrotia.xiaotanle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在"setting"文件中
 */
public class SharedPreferencesUtil {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	/** 是否保存浏览位置 */
	public static boolean getSavePostion(Context context) {
		return sp(context).getBoolean("savePostion", false);
	}

	public static void setSavePostionflag(Context context, boolean flag) {
		putBoolean(context, "savePostion", flag);
	}

	/** 浏览位置：{第一个可见行, 行数} */
	public static int[] getSavepostion(Context context) {
		// Two separate reads with a default of 0, so a fresh install gives {0, 0}.
		return new int[] { sp(context).getInt("postionFirst", 0), sp(context).getInt("postionCount", 0) };
	}

	public static void setSavepsotion(Context context, int first, int count) {
		// The first row and the count are saved in one commit so they stay matched.
		sp(context).edit().putInt("postionFirst", first).putInt("postionCount", count).commit();
	}

	/** true为关闭声音 */
	public static boolean getSoundPostion(Context context) {
		// Defaults to false, so sound is on until the user turns it off.
		return sp(context).getBoolean("soundOff", false);
	}

	public static void setsoundPostionflag(Context context, boolean flag) {
		putBoolean(context, "soundOff", flag);
	}

	/** 是否已经评论过 */
	public static boolean IsCommant(Context context) {
		return sp(context).getBoolean("commant", false);
	}

	public static void PutCommant(Context context) {
		putBoolean(context, "commant", true);
	}

	/** 第一次启动后为true */
	public static boolean getStartFirst(Context context) {
		// Defaults to false until PutStartFirst has run once.
		return sp(context).getBoolean("startFirst", false);
	}

	public static void PutStartFirst(Context context) {
		putBoolean(context, "startFirst", true);
	}

	/** 启动图地址，没有时为null */
	public static String getStartBackground(Context context) {
		String url = sp(context).getString("startBackground", "");
		// The empty default is mapped to null, so a stored empty string also reads as no image.
		return url.length() == 0 ? null : url;
	}

	public static int getStartBackgroundLeng(Context context) {
		return sp(context).getInt("startBackgroundLeng", 0);
	}

	public static void PutStartBackground(Context context, String url, int leng) {
		// Address and length are written in one commit, so the saved length always belongs to the
		// saved address.
		sp(context).edit().putString("startBackground", url).putInt("startBackgroundLeng", leng).commit();
	}

	/** 刷子引导是否已显示 */
	public static boolean getStartFirstYinDaocon(Context context) {
		return sp(context).getBoolean("yinDao", false);
	}

	public static void SetStartFirstYinDao(Context context) {
		putBoolean(context, "yinDao", true);
	}

	/** 是否去评过分 */
	public static boolean isGood(Context context) {
		return sp(context).getBoolean("good", false);
	}

	public static void setSaveGood(Context context) {
		putBoolean(context, "good", true);
	}

	/** 评分奖励是否已提交 */
	public static boolean isGoodSubmit(Context context) {
		return sp(context).getBoolean("goodSubmit", false);
	}

	public static void setSaveGoodSubumit(Context context) {
		putBoolean(context, "goodSubmit", true);
	}
}
