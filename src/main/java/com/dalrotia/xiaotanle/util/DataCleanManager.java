/*
 * Empties the app's internal and external cache directories while keeping the directories
 * themselves.
 */
package com.dalrotia.xiaotanle.util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/** 清除/data/data/包名/cache下的内容 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 清除SD卡上Android/data/包名/cache下的内容 */
	public static void cleanExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		if (dir != null && dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				// Children are emptied first because File.delete fails on a non-empty directory.
				deleteContents(f);
				f.delete();
			}
		}
	}
}
