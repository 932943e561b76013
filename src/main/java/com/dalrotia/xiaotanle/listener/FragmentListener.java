/*
 * Declares what the host activity offers its fragments: switching the shown fragment by tag,
 * showing or hiding action bar variants and a progress bar, sharing, login, the database service,
 * two String-to-Boolean maps and recorder access.
 */
package com.dalrotia.xiaotanle.listener;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.db.DBSevice;
import com.dalrotia.xiaotanle.enty.RecordSubmit;
import com.dalrotia.xiaotanle.login.UmengShare;

import java.util.Map;

public interface FragmentListener {
	  /**
	   * Ten distinct int codes, 0 to 9; being declared in an interface makes them implicitly
	   * public static final.
	   */
	  int PERSONAL_SWITCH = 1;
	  int GIF_SWITH = 2;
	  int COMPLE_SWITCH = 0;
	  int PERSONAL_MY = 3;
	  int SUBMISSION = 4;
	  int Glod = 5;
	  int DAY = 6;
	  int LV = 7;
	  int MODIFY  = 8;
	  int RECORD = 9;
	public void CallFragmentSwitch(Fragment fragment,String tag);
	public void CallhideActionBar();
	public void CallShowActionBar();
	public void CallShowMyActionBar();
	public void CallShowGiftAciton();
	public void CallShowRecordAciton();
	public void CallhiteRecordAction();
	public void ActionbarChage(String text);
    public void CallShare(final String image, final String text, final String url,
            int position, View v,UmengShare.shareCallBack saBack);
    public void setFlagWindow(boolean flag);
    public void OpenLogin();
    public void CallShowProgressBar();
    public void GoneProgress();
    public DBSevice getinstance();
    public Map<String,Boolean> getGoodsMap();
    public Map<String,Boolean> getFavoriteMap();
    public Recorder GetAcitvityRecorder();
    public void setRecorderListener(RecordListener listener);
    public void setRecordData(RecordSubmit sumbmit);
    
}
