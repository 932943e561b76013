/*
 * Declares the callbacks a list adapter calls on its host: image display options, saving and
 * deleting by article id, sharing with a result callback, opening login, calling up a fragment by
 * tag, and reaching the shared Recorder.
 */
package com.dalrotia.xiaotanle.listener;

import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.login.UmengShare;

public interface AdapterListener {

	public DisplayImageOptions AdapterOption();
	//收藏数据
	public void dbSave(String acticelid);
	
	public void AdapterRecord(RecordListener listener);
	
	public void CallFragment(int ActionbarTag,Object obj);
	//删除收藏数据
	public void DbDeleteFa(String acticleid);
	//打开登录
	public void OpenLogin();
	
	public void CallShare(final String image, final String text, final String url,
            int position, View v,UmengShare.shareCallBack saBack);
	
	public void dbSaveGood(String actcleid);
	
	public   Boolean CallActicle(Acticle acticle);
	
	public Recorder getRecord();
	
	
}
