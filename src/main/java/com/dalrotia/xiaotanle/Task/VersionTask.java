/*
 * Asks the server for version information with a GET to check_version on a worker thread. It
 * passes the parsed Version to VersionTaskIntaface on the UI thread, or null after an IOException.
 * setIntaface must be called before execute.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.Version;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class VersionTask extends AsyncTask<String, Integer, Version> {

	VersionTaskIntaface intaface;
	String acces_client = "&client=";
	String acces_versionCode = "&versionCode=";
	String acces_osVersion = "&osVersion=";
	String acces_channel = "&channel=";
	String url = "?json=gender/check_version";
	public void setIntaface(VersionTaskIntaface intaface) {
		this.intaface = intaface;
	}

	@Override
	protected Version doInBackground(String... params) {
		Version vsersion = null;
		try {
			// Params order is client, versionCode, osVersion, channel; the values are appended as
			// given, without URL encoding.
			String responseText = HttpRequest2.Get(UILApplication.getWebServerHost()+url +acces_client+params[0]+acces_versionCode+params[1]+acces_osVersion +params[2]+acces_channel+params[3]);
            System.out.println(responseText);
			vsersion = GsonPrase.GsonVersion(responseText);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vsersion;
	}

	@Override
	protected void onPostExecute(Version result) {
		// A null result also reaches the callback, so implementations must handle it.
		intaface.VersionBack(result);
		super.onPostExecute(result);
	}

	public interface VersionTaskIntaface {
		public void VersionBack(Version version);
	}
}
