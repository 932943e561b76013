/*
 * Formats dates as plain patterns or as relative text.
 */
package com.dalrotia.xiaotanle.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static String formatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 一天内显示"刚刚"、"n分钟前"、"n小时前"，否则按pattern格式 */
	public static String formatSmartDateTime(Date date, String pattern) {
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		// Future times, and times a day or more old, use the pattern.
		if (seconds < 0 || seconds >= 24 * 60 * 60) {
			return formatDateTime(date, pattern);
		} else if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 60 * 60) {
			// Minutes and hours round down: 150 seconds gives "2分钟前" and 7200 seconds gives
			// "2小时前".
			return seconds / 60 + "分钟前";
		}
		return seconds / 3600 + "小时前";
	}

	/** 今天、昨天显示"今天 HH:mm"、"昨天 HH:mm"，否则按pattern格式 */
	public static String formatSmartTimeTwo(Date date, String pattern) {
		long today = Util.parseDateYHD(System.currentTimeMillis());
		long time = date.getTime();
		// The value from Util.parseDateYHD starts a 24-hour today window, and the 24 hours before
		// it count as yesterday.
		if (time >= today && time < today + 24 * 60 * 60 * 1000) {
			return "今天 " + formatDateTime(date, "HH:mm");
		} else if (time >= today - 24 * 60 * 60 * 1000 && time < today) {
			return "昨天 " + formatDateTime(date, "HH:mm");
		}
		return formatDateTime(date, pattern);
	}
}
