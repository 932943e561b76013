/*
 * Sends one request for the user id in params[0] to the payfor_givengood endpoint on a background
 * thread and prints the URL and the reply to standard output; nothing is reported back to the
 * caller.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class GrivenGoodTask extends AsyncTask<String, Integer, Boolean> {
	private final static String Url = "?json=gender/payfor_givengood";
	private final static String Access_userId="&userId=";
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			System.out.println(params[0]);
			String responseText=HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url+this.Access_userId+params[0]);
			System.out.println( UILApplication.getWebServerHost()+this.Url+this.Access_userId+params[0]);
			System.out.println(responseText+"ooooooooooooooooo");
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		// Returns null whether or not the request succeeded, and the class has no onPostExecute of
		// its own to read it.
		return null;
	}

}
