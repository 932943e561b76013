/*
 * Requests today's task list for the user id in params[0] and reports either the parsed list or an
 * exError to a listener on the UI thread. doInBackground first passes the response to
 * exError.GetGsonError and parses the tasks only when that yields no error. A JSON failure or a
 * network failure stores a matching exError instead. onPostExecute calls the success callback for
 * a non-null list and the error callback otherwise, so the listener must be set before execute.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.google.gson.JsonIOException;
import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.DayTask;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.util.ArrayList;

public class DayMoneyTask extends AsyncTask<String, Integer, ArrayList<DayTask>> {

	private DayTaskTaskListener dayTaskTaskListener;
	public static final String Url = "?json=gender/get_today_tasks";
	public static final String Access_userId = "&userId=";
	public exError error;

	public DayMoneyTask() {

	}

	public DayTaskTaskListener getDayTaskTaskListener() {
		return dayTaskTaskListener;
	}

	public void setDayTaskTaskListener(
			DayTaskTaskListener dayTaskTaskListener) {
		this.dayTaskTaskListener = dayTaskTaskListener;
	}

	@Override
	protected ArrayList<DayTask> doInBackground(String... params) {
		ArrayList<DayTask> arrayList = null;
		try {
			// params[0] is appended to the query without URL encoding.
			String json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url+this.Access_userId+params[0]);
			this.error = exError.GetGsonError(json);
			if (this.error == null)
				arrayList = GsonPrase.GsonDayTask(json);
		} catch (JsonIOException e) {
			this.error = exError.GetGsonErro();
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException keeps any stored error that already carries a Message; only otherwise
			// is the network error stored.
			if (this.error == null || this.error.Message == null) {
				this.error = exError.GetNetErro();
			}
			e.printStackTrace();
		}
		return arrayList;
	}

	@Override
	protected void onPostExecute(ArrayList<DayTask> result) {
		if (result != null)
			this.dayTaskTaskListener.DayTaskResultDate(result);
		else {
			this.dayTaskTaskListener.DayTaskResultErro(this.error);

		}
		super.onPostExecute(result);
	}

	public interface DayTaskTaskListener {
		public void DayTaskResultDate(ArrayList<DayTask> dayTasks);

		public void DayTaskResultErro(exError error);
	}

}
