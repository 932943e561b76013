// Stand-in for UIL's older DiscCacheUtils (not in the served 1.9.5): hands on to DiskCacheUtils.
package com.nostra13.universalimageloader.utils;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public final class DiscCacheUtils {

	private DiscCacheUtils() {
	}

	public static File findInCache(String imageUri, DiskCache diskCache) {
		return DiskCacheUtils.findInCache(imageUri, diskCache);
	}
}
