/*
 * Callback contract for HttpRequest results: onResponseBody gets one of the three RESPONSE_STATE
 * codes, and onError runs on an I/O error before any FAILED report.
 */
package com.dalrotia.xiaotanle.Task;

public interface IHttpResponse {
		
	public static final byte RESPONSE_STATE_SUCCESS = 0;
	public static final byte RESPONSE_STATE_FAILED = 1;
	public static final byte RESPONSE_STATE_CANCELED = 2;
	
	/** 接收该包数据请求 */
    public boolean onResponseBody(HttpRequest req, byte requestState);
    
    /** 错误处理接口 */
    public void onError(HttpRequest req);
}
