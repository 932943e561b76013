/*
 * Callbacks a download reports through: progress per chunk, finish, error or stop, plus a cancel
 * poll.
 */
package com.dalrotia.xiaotanle.update;

/**
 * 网络请求回调接口
 */
public interface ResponseHandler {

	public abstract void OnProgress(int contentLength, int readLength, int dataLength, byte[] data, int length);

	public abstract void onFinshed();

	public abstract void onError(Exception ex);

	public abstract void onStoped();

	boolean isCancle();
}
