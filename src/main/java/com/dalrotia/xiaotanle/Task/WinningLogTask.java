/*
 * Fetches a list of winning-log entries from the web server on a background thread and passes the
 * parsed result to a listener on the UI thread. Before calling execute, the caller picks the
 * request shape with setLog_flag, and that flag decides what the string params mean.
 * doInBackground writes any failure to the shared error field. When no list was parsed,
 * onPostExecute reads that field and passes it to the listener's error method.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.google.gson.JsonIOException;
import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.WinningLogArrary;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class WinningLogTask extends AsyncTask<String, Integer, WinningLogArrary> {
	public static final String Url = "?json=gender/get_winning_log_list";
	public static final String Access_userId = "&userId=";
	public static final String Access_pageSize = "&pageSize=";
	public static final String Access_startId = "&startId=";

	public static final int NEW_lOG_FLAG = 1;
	public static final int LOG_USER_PAGE_FLAG = 2;
	public static final int LOG_USER_INIT_FLAG = 3;

	/**
	 * Read on the worker thread to choose which query to build, so set it before execute; it
	 * defaults to NEW_lOG_FLAG.
	 */
	public int Log_flag = NEW_lOG_FLAG;

	public int getLog_flag() {
		return Log_flag;
	}

	public void setLog_flag(int log_flag) {
		Log_flag = log_flag;
	}

	/**
	 * Written in doInBackground and read in onPostExecute; it is what the listener receives when
	 * the result is null.
	 */
	public exError error;

	public WinningLogTaskListener winningLogTaskListener;

	public WinningLogTaskListener getWinningLogTaskListener() {
		return winningLogTaskListener;
	}

	public void setWinningLogTaskListener(
			WinningLogTaskListener winningLogTaskListener) {
		this.winningLogTaskListener = winningLogTaskListener;
	}

	public interface WinningLogTaskListener {
		void WinningLogResultDate(WinningLogArrary arrary);

		void WinningLogResultErro(exError error);
	}

	@Override
	protected WinningLogArrary doInBackground(String... params) {
		WinningLogArrary arrary = null;
		String json = null;

		try {
			// The params layout depends on the flag: NEW takes [0]=pageSize; USER_PAGE takes
			// [0]=userId, [1]=pageSize, [2]=startId; USER_INIT takes [0]=userId, [1]=pageSize. For
			// example, USER_PAGE with ("42","20","100") appends
			// "&userId=42&pageSize=20&startId=100" after host plus Url.
			switch (Log_flag) {
			case NEW_lOG_FLAG:
				json = HttpRequest2.Get(UILApplication.getWebServerHost() + Url
						+ Access_pageSize + params[0]);
				break;

			case LOG_USER_PAGE_FLAG:
				json = HttpRequest2.Get(UILApplication.getWebServerHost() + Url
						+ Access_userId + params[0] + Access_pageSize
						+ params[1] + Access_startId + params[2]);
				break;

			case LOG_USER_INIT_FLAG:
				json = HttpRequest2.Get(UILApplication.getWebServerHost() + Url
						+ Access_userId + params[0] + Access_pageSize
						+ params[1]);
				System.out.println(json);
				break;

			}

			// An error reported in the response body takes priority: the list is parsed only when
			// none is found, so arrary stays null otherwise.
			error = exError.GetGsonError(json);

			if (error == null) {
				arrary = GsonPrase.GsonWinningLogArraryList(json);
			}

		} catch (JsonIOException e) {
			error = exError.GetGsonErro();
			e.printStackTrace();
		} catch (IOException e) {
			// Keeps an error already decoded from the response if it carries a message, and
			// otherwise reports a network error.
			if (error == null || error.Message == null) {
				error = exError.GetNetErro();
			}
			e.printStackTrace();
		}
		return arrary;
	}

	@Override
	protected void onPostExecute(WinningLogArrary result) {
		// A non-null list goes to the data callback; otherwise the error stored by doInBackground
		// goes to the error callback.
		if (result != null) {
			winningLogTaskListener.WinningLogResultDate(result);
		} else {
			winningLogTaskListener.WinningLogResultErro(error);
		}

		super.onPostExecute(result);
	}

}
