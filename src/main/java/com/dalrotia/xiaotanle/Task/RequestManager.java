/*
 * Routes PropertyInfo requests either to a cached copy on the SD card or, when the network is up,
 * to a shared HttpURLClient, and receives the results through IHttpResponse. Successful replies
 * are parsed, cached or both, according to respondMode. Failures and missing networks become
 * IDownLoadListener error codes sent to the request's listener. One instance is kept per process,
 * and its context is replaced on every getInstence call.
 */
package com.dalrotia.xiaotanle.Task;

import android.content.Context;

import com.dalrotia.xiaotanle.util.Constant;
import com.dalrotia.xiaotanle.util.FileUtil;
import com.dalrotia.xiaotanle.util.ILogPrinter;
import com.dalrotia.xiaotanle.util.NetWorkHelper;

public class RequestManager implements IHttpResponse {
	private static RequestManager reqManager;
	private Context context;
	/**
	 * Static and shared by all callers; sendRequest rebuilds it if it has been set to null.
	 */
	public static HttpURLClient requestClient = new HttpURLClient(3, Thread.MAX_PRIORITY);

	public static RequestManager getInstence(Context context){
		if(reqManager == null){
			reqManager = new RequestManager(context);
		}
		// Reassigned even when the instance is reused, so the network check in sendRequest uses
		// the most recent caller's context.
		reqManager.context = context;
		return reqManager;
	}
	
	public static void cancelAll(){
		if(requestClient != null){
			requestClient.cancelAll();
		}
	}
	
	public static void cancel(Object tag){
		if(requestClient != null){
			requestClient.cancel(tag);
		}
	}

	private RequestManager(Context context){
		this.context = context;
	}
	
	public void sendRequest(PropertyInfo prop){
		// Defaults: skip the cache, keep other queued requests, and let the client start a new
		// thread.
		sendRequest(prop, true, false, true);
	}
	
	public void sendRequest(PropertyInfo prop, boolean isIgnoreCache, boolean isCancelOthers, boolean isForceCreateThread){
		if(prop != null){
			byte[] pageContent = null;
			if(!isIgnoreCache){
				//获取缓存文件
				pageContent = FileUtil.getTextSdCard(prop);
			}
			// The cache is read only when isIgnoreCache is false; a hit goes straight to
			// dataParser with no network access.
			if(isIgnoreCache || pageContent == null){
				//没有缓存
				int network_type = NetWorkHelper.checkNetWorkConnection(context);
				Constant.http_type = network_type;
				// Network type 0 is reported as REQUEST_DISCONNECT and 3 as REQUEST_AIRPLANE,
				// passing the PropertyInfo itself rather than an HttpRequest; any other type sends
				// the request.
				if(network_type == 3 || network_type == 0){
					IDownLoadListener downloader = prop.mDownLoadListener;
					int errorType = network_type == 0 ? IDownLoadListener.REQUEST_DISCONNECT : IDownLoadListener.REQUEST_AIRPLANE;
					if(downloader != null){
						downloader.onDownLoadError(prop, errorType);
					}
				}else{
					HttpRequest req = new HttpRequest(prop, this, HttpRequest.CONNTYPE_PURE_HTTP);
					req.registerRequestHeader(prop.header);
					if(requestClient == null){
						requestClient = new HttpURLClient(3, Thread.MAX_PRIORITY);
					}
					requestClient.registerRequest(req, isCancelOthers, isForceCreateThread);
				}
			}else{
				dataParser(pageContent, prop);
			}
		}
	}
	
	//接口回调实现==========================================================================================
	@Override
	public boolean onResponseBody(HttpRequest req, byte state) {
		// A successful reply to a request that was cancelled is dropped without any callback.
		if(state == RESPONSE_STATE_SUCCESS){
			//请求成功，处理响应内容
			if(!req.isCancel()){
				processReponseSuccess(req);
			}
		}else{
			//请求失败，处理错误
			processReponseFailed(req, state);
		}
		return false;
	}
	
	//请求成功，进行解析
	public final void processReponseSuccess(HttpRequest req){
		//返回请求属性数据
		PropertyInfo prop = req.propInfo;
		if(prop != null){
			byte[] data = null;
			// With the default XML_READ_ONLY the data is parsed but not saved, XML_WRITE_ONLY
			// saves without parsing, and XML_READ_WRITE does both.
			if(prop.respondMode != PropertyInfo.XML_WRITE_ONLY){
				data = req.receiveData;
				dataParser(data, prop);
			}
			//写入缓存
			if(prop.respondMode != PropertyInfo.XML_READ_ONLY){
				FileUtil.saveTextSdCard(req);
			}
		}
	}
	
	//请求失败
	private final void processReponseFailed(HttpRequest req, int state){
		PropertyInfo prop = req.propInfo;
		if(prop != null){
			IDownLoadListener downloader = prop.mDownLoadListener;
			if(downloader != null){
				if(state == RESPONSE_STATE_FAILED){//网络错误
					int resCode = req.respCode;//HTTP响应状态码
					// A positive respCode means the server answered with an error status, giving
					// REQUEST_FAILED; zero or less means no response arrived, giving
					// REQUEST_ERROR. States other than failed or cancelled produce no callback.
					if(resCode > 0){
						//服务器错误,因为存在HTTP响应状态码，说明与服务器已经连接上了，只是服务器端发生错误而已
						downloader.onDownLoadError(req, IDownLoadListener.REQUEST_FAILED);
					}else{
						//网络请求错误，比如不能连接上服务器，或者其它网络连接问题...
						downloader.onDownLoadError(req, IDownLoadListener.REQUEST_ERROR);
					}
				}else if(state == RESPONSE_STATE_CANCELED){
					//超时错误
					downloader.onDownLoadError(req, IDownLoadListener.REQUEST_CANCEL);
				}
			}
		}
	}
	
	private void dataParser(byte[] data, PropertyInfo prop){
		// Decodes with the platform default charset and only logs the text; the listener receives
		// nothing from this step.
		String result = new String(data);
		ILogPrinter.Data("网络请求返回的数据：："+ "data===" + result);
	}

	@Override
	public void onError(HttpRequest req) {
		// Reports 7 to the listener, when there is one.
		PropertyInfo prop = req.propInfo;
		if(prop != null && prop.mDownLoadListener != null){
			prop.mDownLoadListener.onDownLoadError(req, IDownLoadListener.REQUEST_DATA_FAILED);
		}
	}
}
