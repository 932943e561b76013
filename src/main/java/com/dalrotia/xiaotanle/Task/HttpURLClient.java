/*
 * Executes HttpRequest objects on a ThreadPool and reports each outcome through the request's
 * IHttpResponse. registerRequest resets the request, links it to this client, adds it to the
 * requests list and submits a RequestRunner. The runner goes through parseRequest, processRequest
 * and processNetworkRequest, which opens an HttpURLConnection, sends the headers and any POST
 * body, and for a 200 response reads the whole body into the request. parseRequest then reports
 * SUCCESS or FAILED unless the request was canceled. Cancelling only sets the request's state; the
 * worker checks it after the response code and after the headers, and reports CANCELED itself.
 */
package com.dalrotia.xiaotanle.Task;

import com.dalrotia.xiaotanle.util.ILogPrinter;
import com.dalrotia.xiaotanle.util.StreamHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

/**
 * <p>功能: HTTP数据交互层</p>
 * 
 */
public final class HttpURLClient {

    public final ThreadPool threadPool;
    /**
     * Registered requests; each one leaves the list through onRequestDispose when it is disposed,
     * which runs on the pool thread.
     */
    private final ArrayList<HttpRequest> requests;

    public static final String HTTP_POST = "POST";
    public static final String HTTP_GET = "GET";

    /**
     * 此类用于客户端与HTTP层的交互处理。通过registerRequest()注册请求后开始执行。最终处理的结果由IHttpResponse接口处理.
     * @param threadCount 线程池数量
     * @param threadPriority  线程优先级
     */
    public HttpURLClient(int threadCount, int threadPriority) {
    	threadPool = new ThreadPool(0, threadCount, threadCount, threadPriority);
    	requests = new ArrayList<HttpRequest>();
    }
    
	public void onRequestDispose(HttpRequest req) {
		requests.remove(req);
	}
    
    /**
     * 把所有请求取消
     */
    public final void cancelAll() {
    	HttpRequest req;
    	// This only marks each request; a worker that is already connecting continues until its
    	// next cancel check.
    	for(int n=0;n<requests.size();n++) {
    		req = requests.get(n);
    		if (req != null) req.cancel();
    	}
		threadPool.removeQueueRunners();
    }
    
    /**
     * 通过指定的对象取消请求
     * @param obj
     */
    public final void cancel(Object obj) {
    	HttpRequest req;
    	for(int n=0;n<requests.size();n++) {
    		req = requests.get(n);
    		if (req != null) {
    			// Matched by identity; an object that is not registered changes nothing.
    			if(req == obj) {
    				req.cancel();
    			}
    		}

    	}
    }
    
    /**
     * 注册请求
     * @param req
     */
    public final void registerRequest(HttpRequest req) {
    	// Defaults are to keep other requests running and, through the next overload, to force a
    	// new thread.
    	registerRequest(req, false);
    }
    
    public final void registerRequest(HttpRequest req, boolean isCancelOthers) {
    	registerRequest(req, isCancelOthers, true);
    }
    
    /**
     * 注册请求
     * @param req 请求
     * @param isCancelOthers 是否取消其他请求
     * @param isForceCreateThread 是否强制创建线程
     */
    public final void registerRequest(HttpRequest req, boolean isCancelOthers, boolean isForceCreateThread) {
    	if(req == null) throw new NullPointerException("request");
        // Clears data left from an earlier run and resets the state to IDLE, except for a request
        // that was canceled.
        req.cleanupResponseData();

        // Runs before req is added, so the new request is not canceled with the others.
        if(isCancelOthers) cancelAll();
        
		// Needed so dispose can remove the request from this client's list.
		req.mHttpURLClient = this;
		requests.add(req);
		RequestRunner runner = new RequestRunner(req);
		threadPool.run(runner, isForceCreateThread);
    }
	
    private final class RequestRunner implements Runnable {
		public HttpRequest reqInfo;
    	public RequestRunner(HttpRequest request) {
    		reqInfo = request;
		}

		@Override
		public final void run() {
    		if (reqInfo != null) {
    			try {
	    			parseRequest(reqInfo);
    			} catch (Throwable ex) {
    				ex.printStackTrace();
    				// an unsupported protocol or connection type, or any other error, still ends in FAILED
    				if (!reqInfo.isCancel()) reqInfo.raiseResponseBody(IHttpResponse.RESPONSE_STATE_FAILED);
    			}
    		}
    	}
    }

    /**
     * 
     * @param req
     * @throws Exception
     */
    public final void parseRequest(HttpRequest req) throws Exception {
    	if (req == null) throw new NullPointerException("request");
    	
        URL url = req.url;
        if (url == null) {
            throw new NullPointerException("request");
        }
        
        ILogPrinter.URL("URL++++==="+ url);
        
        boolean isSuccess = processRequest(req);
        
        // A canceled request gets no report here. Either processNetworkRequest already reported
        // CANCELED, or the request was canceled while its body was read and gets no callback.
        if (req.state != HttpRequest.STATE_CANCEL) {
        	req.raiseResponseBody(isSuccess ? IHttpResponse.RESPONSE_STATE_SUCCESS : IHttpResponse.RESPONSE_STATE_FAILED);
        }
    }
    
	public final boolean processRequest(HttpRequest req) throws Exception {
        URL url = req.url;
        String protocol = url.getProtocol();
        boolean isSuccess;
        // http, https and ftp take the same path; the scheme only decides what url.openConnection
        // returns.
        if ("http".equals(protocol)) {
        	isSuccess = processNetworkRequest(req, url);
        } else if ("https".equals(protocol)) {
        	isSuccess = processNetworkRequest(req, url);
        } else if ("ftp".equals(protocol)) {
        	isSuccess = processNetworkRequest(req, url);
        } else {
            // Any other protocol ends here; the runner reports it as FAILED.
            throw new Exception(url.toString());
        }
        return isSuccess;
    }
    /**
     * 通过HttpURLConnection进行请求
     *
     * @param req
     * @param url
     */
    private final boolean processNetworkRequest(HttpRequest req, URL url) {
        HttpURLConnection conn = null;
        // CONNTYPE_SOCKET_HTTP or any other value leaves conn null, so the check below throws. An ftp
        // URL gives no HttpURLConnection, so the cast throws; the runner reports both as FAILED.
        switch (req.connType) {
            case HttpRequest.CONNTYPE_PURE_HTTP:
            case HttpRequest.CONNTYPE_PURE_HTTPS: {
            	try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
					// A failure to open the connection reports FAILED without calling onError.
					return false;
				}}
                break;
            default:
                break;
        }
        if(conn == null) throw new NullPointerException("conn");

        // Headers go on before the method and body, since HttpURLConnection accepts request
        // properties only until it connects.
        attachRequestProperty(conn, req.reqHeaders);
        // 40 s to connect and 40 s for each read, so a server that stops sending ends in an error.
        conn.setConnectTimeout(40000);
        conn.setReadTimeout(40000);

        if (HTTP_GET.equals(req.method)) {
            try {
				conn.setRequestMethod(HTTP_GET);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
        } else {
            try {
				conn.setRequestMethod(HTTP_POST);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}

            byte[] postContent;
            int len;
            // A POST without postData sends no body and no Content-Length.
            if (req.propInfo.postData == null) {
                postContent = null;
                len = 0;
            } else {
                postContent = req.propInfo.postData;
                len = postContent.length;
            }

            if (postContent != null) {
                conn.setRequestProperty("Content-Length", Integer.toString(len));
                // setDoOutput must be set before getOutputStream, or that call fails.
                conn.setDoOutput(true);
                conn.setDoInput(true);

                OutputStream os = null;
                try {
                    os = conn.getOutputStream();
                    // A write failure is only logged; the request still goes on to connect and
                    // read the response.
                    StreamHelper.write(os, postContent);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                	if(os != null)
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                }
            }
        }

    	// 当前请求状态被撤消时不再改变状态
        if (req.state != HttpRequest.STATE_CANCEL)
        	req.setState(HttpRequest.STATE_REQUESTING);
        try {
            // For a POST with a body, getOutputStream has already connected, and this call is then
            // ignored.
            conn.connect();
            // Blocks until the status line arrives, bounded by the read timeout.
            int respCode = conn.getResponseCode();
			if (checkRequestIsCancel(req, conn)) {
				// The CANCELED report has already been sent, and with the state at CANCEL
				// parseRequest sends nothing more.
				return true;
			}

            // getResponseCode gives -1 for a response that is not valid HTTP. Up to two retries
            // run for each request, so there are at most three attempts in a row.
            if (respCode == -1) {
            	// 无效响应时最多重试两次
            	if(req.httpTimeCount < 2) {
            		// Counts go from 0 to 1 on the first -1 and from 1 to 2 on the second; a third
            		// -1 finds 2 and stops.
            		req.httpTimeCount += 1;
            		connectionClose(conn);
            		return processNetworkRequest(req, url);
            	}else {
            		// Reset so that a later registration of the same request gets its two retries
            		// again.
            		req.httpTimeCount = 0;
            		req.respCode = respCode;
            		connectionClose(conn);
                    return false;
            	}
            }else if (respCode == HttpURLConnection.HTTP_OK) {
                storeResponseHeaders(conn, req);
                if (!checkRequestIsCancel(req, conn)) {
                	// Content-Length, or -1 when the server sends none; the body is read to the
                	// end either way.
                	req.length = conn.getContentLength();
                    req.respCode = respCode;
                    req.conn = conn;
                	if (req.state != HttpRequest.STATE_CANCEL) {
                		req.setState(HttpRequest.STATE_HEADER_RESPONSE);
                	}
                    
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[2048];
                    
                    int len;
					// The whole body is buffered in memory 2048 bytes at a time, and read returns
					// -1 at the end. A read error, or a read stalled past 40 s, goes to the
					// IOException handler.
					while((len = inputStream.read(buf)) > 0){
						baos.write(buf, 0, len);
					}
					
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					connectionClose(conn);
					
					req.receiveData = baos.toByteArray();
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                } else {
                	return true;
                }
            } else {
                // Any code other than 200, for example 204 or 404, is stored and reported as
                // FAILED.
                req.respCode = respCode;
                connectionClose(conn);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            connectionClose(conn);
        	// onError fires first; parseRequest then reports FAILED unless the request was
        	// canceled.
        	req.raiseResponseError();
            return false;
        }

        // Reached only after a 200 body has been read in full, so SUCCESS follows unless the
        // request was canceled meanwhile.
        return true;
	}
    
    /**
     * 判断请求是否被撤消
     * @param request
     * @param conn
     */
	private final boolean checkRequestIsCancel(HttpRequest request, HttpURLConnection conn) {
		boolean isCancel = false;
		if (request.state == HttpRequest.STATE_CANCEL) {
			isCancel = true;
			// Closes the connection and reports CANCELED, which also disposes the request.
			processRequestCancel(request, conn);
		}
		return isCancel;
	}
    
	/**
     * 取消 HTTP请求
     * @param request
     * @param conn
     */
    private void processRequestCancel(HttpRequest request, HttpURLConnection conn) {
    	connectionClose(conn);
		request.raiseResponseBody(IHttpResponse.RESPONSE_STATE_CANCELED);
	}
    
    /**
     * 关闭请求建立的链接
     * @param urlConnection
     */
    public static final void connectionClose(HttpURLConnection urlConnection) {
        if (urlConnection != null) {
        	urlConnection.disconnect();
        }
    }

    /**
     * 保存响应的Header
     * @param conn
     * @param req
     */
    private static final void storeResponseHeaders(HttpURLConnection conn, HttpRequest req) {
        if (conn == null) throw new NullPointerException("conn");
        if (req == null) throw new NullPointerException("info");
		        
        String key;
		// Take the fields status line, Content-Type and Date. Index 0 has a null key and is passed
		// on but dropped by appendResponseHeader, indexes 1 and 2 are stored, and the null key at
		// index 3 ends the loop.
		for (int i = 0;; i++) {
			key = conn.getHeaderFieldKey(i);
			// The first entry may be the status line without a key.
			if (key == null && i != 0) {
				break;
			}

			String value = conn.getHeaderField(i);
            req.appendResponseHeader(key, value);
		}
    }

    /**
     * 配置请求的Header
     * @param conn
     * @param headers
     */
    private final void attachRequestProperty(HttpURLConnection conn, ArrayList<HttpHeader> headers) {
        if(conn == null) {
            throw new NullPointerException("conn");
        }
        
        if (headers != null) {
			synchronized (headers) {
				for (int n = 0; n < headers.size(); n++) {
					HttpHeader header = headers.get(n);
					if (header != null) {
						String key = header.key;
						String value = header.value;
						if (key != null) {
							// A null value is sent as an empty string. setRequestProperty replaces
							// an earlier value for the same key, so the last duplicate wins.
							if (value == null) value = "";
							conn.setRequestProperty(key, value);
						}
					}
				}
			}
        }
    }
}
