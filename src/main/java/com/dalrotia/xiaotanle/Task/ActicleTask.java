/*
 * Loads an article list on a background thread, from the local database or from the server, and
 * hands it to a listener on the UI thread. Before execute the caller sets the database, the
 * listener and the mode flag (0 refresh, 1 load more). doInBackground runs refresh() or more(),
 * and these fill the shared list and cache fields that onPostExecute passes to TaskCallBack. A
 * refresh reads saved rows when the database has any or when the save flag is set, and otherwise
 * fetches the first page from the server and stores it.
 */
package com.dalrotia.xiaotanle.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.db.DBSevice;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.listener.TaskListener;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class ActicleTask extends AsyncTask<String, Integer, Boolean> {
	private TaskListener CallBack;// 回调接口
	private Context context;// 上下文
	private DBSevice db;// 数据库操作
	private int falg;// 0 表示刷新操作.1表示加载更多操作
	private ActicleList list;// 返回list
	private long ltime;// 加载更多
	private boolean cache;// true 表示来自数据库
	private boolean SaveFalg;// 是否点击保存
	private int postion;

	public void setSaveFalg(boolean saveFalg) {
		SaveFalg = saveFalg;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}

	public int getFalg() {
		return falg;
	}

	public void setFalg(int falg) {
		this.falg = falg;
	}

	public DBSevice getDb() {
		return db;
	}

	public void setDb(DBSevice db) {
		this.db = db;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public TaskListener getCallBack() {
		return CallBack;
	}

	public void setCallBack(TaskListener callBack) {
		CallBack = callBack;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Any falg other than 0 or 1 runs neither path, so onPostExecute reports the list field as
		// it stands, null on a fresh task.
		if (falg == 0)
			refresh();
		else if (falg == 1)
			more(params);
		// The result is always null; onPostExecute reads the list and cache fields instead of this
		// value.
		return null;
	}

	private void more(String[] param) {
		try {
			list = new ActicleList();
			// Reads the saved rows for ltime. Only when none come back is param[0], a full request
			// URL, fetched, parsed and saved.
			list.result = this.db.find(ltime);// 先从数据库读取数据
			if (list.result.size() < 1) {// 如果没有数据则从网络加载
				String json = HttpRequest2.Get(param[0]);
				list = GsonPrase.GsonActicle(json);
				this.db.save(this.list.result);
				cache = false;
			} else {
				cache = true;
			}
		} catch (IOException e) {
			// On an IOException the list keeps what it already held, possibly the empty database
			// result, and cache keeps its earlier value.
			e.printStackTrace();
		}
	}

	// 刷新数据
	private void refresh() {
		if (!SaveFalg)
			refreshLatest();
		else
			refreshToSavedPosition();
	}

	/*
	 * 通过点击保存进入的activity刷新: 先从数据库读取到postion为止的数据,
	 * 不足10条时按普通方式刷新
	 */
	private void refreshToSavedPosition() {
		// cache is set first because these rows come from the database; a fallback to
		// refreshLatest sets it again.
		cache = true;
		list = new ActicleList();
		// Reads rows 0 up to postion. Fewer than 10 rows, for example with postion 5, falls back
		// to the normal refresh.
		list.result = this.db.getScrollData(0, postion);
		if (list == null || list.result == null || list.result.size() < 10)
			refreshLatest();
	}

	private void refreshLatest() {
		try {
			// An empty database means nothing is saved yet, so the first page is fetched from the
			// server and stored; otherwise the first 10 saved rows are shown.
			if (this.db.getCount() <= 0) {
				String json = HttpRequest2.Get(UILApplication
						.getWebServerHost()
						+ "?json=gender/category_article_list&IsRecord=true");

				this.list = GsonPrase.GsonActicle(json);
				this.db.save(this.list.result);
				cache = false;
			} else {
				cache = true;
				list = new ActicleList();
				list.result = this.db.getScrollData(0, 10);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The listener gets the list (null if nothing was loaded), the mode flag and whether the
		// data came from the database.
		CallBack.TaskCallBack(list, falg, cache);
	}
}
