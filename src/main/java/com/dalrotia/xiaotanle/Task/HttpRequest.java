/*
 * Carries one HTTP exchange: the URL, method and connection type from a PropertyInfo plus any
 * request headers go in, and HttpURLClient fills the response code, headers, body bytes and length
 * on a pool thread. A byte state moves from IDLE to REQUESTING to HEADER_RESPONSE, and once CANCEL
 * is set it never changes again. raiseResponseBody hands the request to its IHttpResponse and then
 * calls dispose. dispose clears the response data and removes the request from its client's list.
 */
package com.dalrotia.xiaotanle.Task;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>功能: 携带请求数据的信息，处理方式，并且存放返回的数据。</p>
 * 
 */
public final class HttpRequest {
    /**
     * Only PURE_HTTP and PURE_HTTPS open a connection, and both call url.openConnection, so the
     * scheme comes from the URL; any other value ends in a FAILED report.
     */
    public final static byte CONNTYPE_PURE_HTTP = 0;
    public final static byte CONNTYPE_PURE_HTTPS = 1;
    public final static byte CONNTYPE_SOCKET_HTTP = 2;
	
    public ArrayList<HttpHeader> respHeaders;
    public ArrayList<HttpHeader> reqHeaders;
    /**
     * Whole body of a 200 response; null before that and after cleanup.
     */
    public byte[] receiveData;
    /** 请求结果的回调处理 */
    public final IHttpResponse resHandler;
    /** 请求的属性 */
    public PropertyInfo propInfo;
    
    public URL url;
    /**
     * Exactly "GET" sends a GET; any other value, null included, sends a POST.
     */
    public String method;

    public byte connType;
    /**
     * -1 when built and 0 after cleanup. After a 200 response it is the Content-Length, which is
     * -1 when the server sends none.
     */
    public int length;
    public int respCode;
    /** Retries after -1 responses, counted for this request alone. */
    public int httpTimeCount;
	public HttpURLConnection conn;
	public HttpURLClient mHttpURLClient;

	public byte state = -1;
    public static byte STATE_IDLE = 0;
    public static byte STATE_REQUESTING= 1;
    public static byte STATE_HEADER_RESPONSE = 2;
    public static byte STATE_BODY_RESPONSE = 3;
    public static byte STATE_CANCEL = 4;
	

    /**
     * 携带请求数据的信息，处理方式，并且存放返回的数据。
     * @param propInfo
     * @param resHandler
     * @param conntype
     */
	public HttpRequest(PropertyInfo propInfo, IHttpResponse resHandler, byte conntype) {
        state = STATE_IDLE;
        try {
            // A malformed URL leaves url null; parseRequest then throws and the runner reports
            // FAILED.
            this.url = new URL(propInfo.requestUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.resHandler = resHandler;
        this.propInfo = propInfo;
        this.method = propInfo.method;
        this.connType = conntype;
        this.length = -1;
    }

	/**
	 * 手动撤消该请求
	 */
    public final void cancel() {
    	setState(STATE_CANCEL);
    }

    /**
     *  判断是否撤消
     */
    public final boolean isCancel() {
        return state == STATE_CANCEL;
    }
    
    /**
     * 获取请求后的Header参数
     * @param key
     */
    public final HttpHeader getResponseHeader(String key) {
        if (respHeaders != null) {
            synchronized (respHeaders) {
                // Linear scan under the list's lock, returning the first match, or null when
                // nothing matches or no header has arrived.
                for (int n = 0; n < respHeaders.size(); n++) {
                	HttpHeader header = respHeaders.get(n);
                    if (header != null && header.isKeyEquals(key)) {
                        return header;
                    }
                }
            }
        }
        return null;
    }
	
    /**
     * 设置当前的请求状态，已撤消的请求不再改变状态
     * @param state
     */
	protected final void setState(byte state) {
        // Cancel is final: a canceled request keeps that state even through
        // cleanupResponseData(true) or a new registerRequest.
        if (this.state != STATE_CANCEL) {
        	this.state = state;
        }
    }
    
    /**
     * 设置请求的Header
     * @param map
     */
    public final synchronized void registerRequestHeader(Hashtable<String, String> map) {
        if (map != null) {
            if (reqHeaders == null) {
                reqHeaders = new ArrayList<HttpHeader>();
            }

            Enumeration<String> ke = map.keys();
            Enumeration<String> ve = map.elements();
            // The key and value enumerations are read in step, and headers are appended without a
            // duplicate check, so registering the same map twice adds each pair twice.
            while (ke.hasMoreElements() && ve.hasMoreElements()) {
                String key = ke.nextElement();
                String value = ve.nextElement();
                if (key != null && value != null) {
                	HttpHeader header = new HttpHeader(key, value);
                    reqHeaders.add(header);
                }
            }
        }
    }

    /**
     * 清除缓存的请求数据
     */
    public final void cleanupResponseData() {
    	cleanupResponseData(true);
    }
    
    /**
     * 清除缓存的请求数据
     * @param isResetState 是否重置当前状态
     */
	public final void cleanupResponseData(boolean isResetState) {
		if(respHeaders != null) {
			synchronized (respHeaders) {
				respHeaders.clear();
				respHeaders.trimToSize();
			}
		}
        receiveData = null;
        HttpURLClient.connectionClose(conn);
        length = 0;

        if (isResetState) setState(STATE_IDLE);
    }
    
    /**
     * 保存请求后的Header
     * @param key
     * @param value
     */
    protected final synchronized void appendResponseHeader(String key, String value) {
	    if(respHeaders == null) {
	        respHeaders = new ArrayList<HttpHeader>();
	    }
        // The list is created even for a null key, so the keyless status line still leaves an
        // empty list behind.
        if (key == null || value == null) {
            return;
        }
        
        HttpHeader header = new HttpHeader(key, value);
        synchronized (respHeaders) {
	        // A header is skipped when HttpHeader.equals finds it equal to one already stored.
	        if (!respHeaders.contains(header)) {
	            respHeaders.add(header);
	        }
        }
    }

	/**
	 * 回调函数
	 */
    protected final synchronized void raiseResponseBody(byte state) {
        if (resHandler != null) {
        	synchronized (resHandler) {
        		resHandler.onResponseBody(this, state);
        	}
        }
        // Runs after the handler returns, and dispose then nulls receiveData and clears the
        // headers.
        dispose();
    }
	
    /**
     * 释放请求
     */
    public final void dispose() {
        // A request still REQUESTING, such as one that got a non-200 code, is marked canceled
        // rather than cleared. Otherwise its data is cleared and its state reset to IDLE unless
        // canceled.
        if(state == STATE_REQUESTING) {
            cancel();
        } else {
            cleanupResponseData(state != STATE_CANCEL);
        }
        if (mHttpURLClient != null) {
            mHttpURLClient.onRequestDispose(this);
        }
    }
    
    /**
     * 处理错误
     */
    protected final synchronized void raiseResponseError() {
    	if(resHandler != null) {
    		synchronized (resHandler) {
    			// Only the error callback; the FAILED body report comes afterwards from
    			// parseRequest.
    			resHandler.onError(this);
    		}
        }
    }
    
    @Override
    public String toString() {
        return super.toString() + (url != null ? " URL: " + url.toString() : "");
    }
}
