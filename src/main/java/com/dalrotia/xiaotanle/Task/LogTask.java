/*
 * Posts one device-log string to the post_devicelog endpoint in the background as a deviceLog
 * name-value pair. The raw response text goes to a LogTaskListener on the UI thread, but only when
 * exError.GetGsonError finds no error in the response.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Log 数据信息
 */
public class LogTask extends AsyncTask<String , Integer , Boolean>{
	
	public String responseText;
	public exError error;
	private String URl = "?json=gender/post_devicelog";
	private String Acces_deviceLog = "deviceLog";
	
	@Override
	protected Boolean doInBackground(String... params) {
		// Left null on an error response or an IOException, and only ever set to true;
		// onPostExecute treats null as failure.
		Boolean flag = null;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair(Acces_deviceLog , params[0]));
		try {
			responseText = HttpRequest2.Post(UILApplication.getWebServerHost() + URl , postParams);
			error = exError.GetGsonError(responseText);
			if (error == null) {
				flag = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public LogTaskListener logTaskListener;

	@Override
	protected void onPostExecute(Boolean result) {
		if (result != null && logTaskListener != null && responseText != null) {
			logTaskListener.ResultLogTask(responseText);
		}
		super.onPostExecute(result);
	}



	/**
	 * Log上传结果的回调接口
	 *
	 */
	public interface LogTaskListener{
		public void ResultLogTask(String responseText);
	}
}
