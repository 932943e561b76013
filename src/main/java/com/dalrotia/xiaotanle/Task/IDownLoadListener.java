package com.dalrotia.xiaotanle.Task;

/**
 * 下载数据回调接口
 *
 */
public interface IDownLoadListener {

	/** 请求成功 */
	public void onDownLoadComplete(Object dataObj);
	/** 请求失败 */
	public void onDownLoadError(Object dataObj, int state);
    
	/** 网络不可用 */
	public static final int REQUEST_AIRPLANE = 1;
	/** 请求中断 */
	public static final int REQUEST_DISCONNECT = 2;
	/** 请求错误 */
	public static final int REQUEST_ERROR = 3;
	/** 请求失败 */
	public static final int REQUEST_FAILED = 4;
	/** 请求数据解析错误 */
	public static final int REQUEST_PARSE_ERROR = 5;
	/** 请求取消 */
	public static final int REQUEST_CANCEL = 6;
	/** 数据为空 */
	public static final int REQUEST_DATA_FAILED = 7;
}
