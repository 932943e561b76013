/*
 * Describes one HTTP request for RequestManager: the final URL with encoded query parameters, GET
 * or POST chosen by whether a body is present, extra headers, the requesting page, the listener to
 * notify, and the respondMode that decides whether the reply is parsed, cached or both.
 */
package com.dalrotia.xiaotanle.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PropertyInfo{
	public String requestUrl;//url
	public String method;//method
	public Hashtable<String,String> header;
	public byte [] postData;
	
	public static final int PAGE_TYPE_WELCOME = 0;//欢迎页
	public static final int PAGE_TYPE_HOME = 1;//主页
	public static final int PAGE_TYPE_WEBVIEW = 2;//网页
	public int requestPage = -1;
	
	/**
	 * Values match the XML_* constants: XML_READ_WRITE parses and caches, XML_READ_ONLY only
	 * parses, and XML_WRITE_ONLY only caches.
	 */
	public int respondMode;//应答模式：0.解析并缓存 1.只解析 2.只缓存
	
	public IDownLoadListener mDownLoadListener;

	public static final int XML_READ_WRITE = 0;
	public static final int XML_READ_ONLY = 1;
	public static final int XML_WRITE_ONLY = 2;
	
	public PropertyInfo(){}
	
	public PropertyInfo(String url, HashMap<String, String> property, byte[] postData, int page, IDownLoadListener downLoadListener, int respondMode){
		requestUrl = getUrlWithParams(url, property);//组建url
		setPostData(postData);
		requestPage = page;
		mDownLoadListener = downLoadListener;
		this.respondMode = respondMode;

		// Only this constructor creates header; the no-argument constructor leaves it null.
		header = new Hashtable<String,String>();
	}
	
	public PropertyInfo(String url, HashMap<String, String> property, int page, IDownLoadListener downLoadListener){
		// Null post data makes setPostData choose GET.
		this(url, property, null, page, downLoadListener, XML_READ_ONLY);//默认为GET
	}
	
	public PropertyInfo(String url, HashMap<String, String> property, byte[] postData, int page, IDownLoadListener downLoadListener){
		this(url, property, postData, page, downLoadListener, XML_READ_ONLY);
	}
	
	private String getUrlWithParams(String url, HashMap<String, String> params){
		if(url != null && params != null){
			//拼接请求参数
			StringBuffer sb = new StringBuffer(url).append("?");
			for(Map.Entry<String, String> entry : params.entrySet()){
				try {
					sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(sb.length() != 0){
				sb.deleteCharAt(sb.length() - 1);
			}
			url = sb.toString().trim();
		}
		return url;
	}

	/**
	 * A null name or value is ignored, and a repeated name replaces the earlier value.
	 */
	public void registerHttpHead(String name, String value){
		if(name != null && value != null){
			header.put(name, value);
		}
	}

	public void registerHttpHead(String name, int value){
		registerHttpHead(name, String.valueOf(value));
	}
	
	/**
	 * Keeps method in step with the body: null means GET, and anything else, even an empty array,
	 * means POST.
	 */
	public void setPostData(byte[] data){
		postData = data;
		if(postData == null){
			method = "GET";//GET方式
		}else{
			method = "POST";//POST方式
		}
	}	
}
