/*
 * Receives a loaded ActicleList, one of the two type codes below, and whether the data came from
 * cache.
 */
package com.dalrotia.xiaotanle.listener;

import com.dalrotia.xiaotanle.enty.ActicleList;

public interface TaskListener {
	
	public static final int TASKCALLLIST_LOGIN = 0;
	public static final int TASKCALLLIST_MORE = 1;
	
	public void TaskCallBack(ActicleList acticles,int type,boolean fromCache);

}
