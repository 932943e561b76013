/*
 * Static value shared across classes without an instance.
 */
package com.dalrotia.xiaotanle.util;

public class Constant {
	/** 最近一次检查到的联网类型，见NetWorkHelper.checkNetWorkConnection */
	public static int http_type;
}
