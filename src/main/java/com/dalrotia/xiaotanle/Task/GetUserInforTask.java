/*
 * Looks up a user's profile on the server, by user name with an optional platform or by user id,
 * and passes the parsed UserLogin to an optional listener. params must hold three entries, user
 * name, platform and user id, and any of them may be null. The user name takes precedence when
 * present; the id in params[2] is used only when the name is null.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetUserInforTask extends AsyncTask<String, Integer, UserLogin> {

	private GetUserInforListener getUserInforListener;
	private String Acces_userName = "&userName=";
	private String Acces_platform = "&platform=";
	private String Acces_UserId = "&userId=";
	private String URL = "/?json=gender/get_user_info";

	public GetUserInforListener getGetUserInforListener() {
		return getUserInforListener;
	}

	public void setGetUserInforListener(
			GetUserInforListener getUserInforListener) {
		this.getUserInforListener = getUserInforListener;
	}

	@Override
	protected UserLogin doInBackground(String... params) {
		try {
			// The name and platform are URL-encoded as UTF-8; the id in params[2] is appended as
			// given.
			if (params[0] != null) {
				String userName = URLEncoder.encode(params[0], "UTF-8");
				String json;
				if (params[1] != null) {
					String platform = URLEncoder.encode(params[1], "UTF-8");
					// Example: params {"abc", "qq", null} give host +
					// "/?json=gender/get_user_info&userName=abc&platform=qq".
					json = HttpRequest2.Get( UILApplication.getWebServerHost()+URL+Acces_userName+userName+this.Acces_platform+platform);
				} else {
					json = HttpRequest2.Get( UILApplication.getWebServerHost()+URL+Acces_userName+userName);
				}
				return GsonPrase.GsonUserLogin(json);
			} else if (params[2] != null) {
				String json = HttpRequest2.Get( UILApplication.getWebServerHost()+URL+Acces_UserId+params[2]);
				return GsonPrase.GsonUserLogin(json);
			}
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Reached when the name and the id are both null or the request fails, so the listener
		// receives null.
		return null;
	}

	@Override
	protected void onPostExecute(UserLogin result) {
		// A null result (a failed request) is reported too; nothing is when no listener is set.
		if (this.getUserInforListener != null) {
			this.getUserInforListener.GetUserInfor(result);

		}
		super.onPostExecute(result);
	}

	public interface GetUserInforListener {
		public void GetUserInfor(UserLogin userLogin);
	}

}
