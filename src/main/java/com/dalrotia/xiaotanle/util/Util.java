/*
 * Converts epoch milliseconds into the start of that day and into the two date strings used by the
 * list and the cards, all in the device's default time zone.
 */
package com.dalrotia.xiaotanle.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

	/** 取当天零点的毫秒数 */
	public static Long parseDateYHD(Long time) {
		// time is unboxed by setTimeInMillis, so it must not be null. For example, 15:30 on a day
		// gives 00:00:00.000 of the same local day.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 列表日期，也是请求参数date的格式 */
	public static String paresDateString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** 卡片上的更新时间 */
	public static String paresDateStringCard(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
