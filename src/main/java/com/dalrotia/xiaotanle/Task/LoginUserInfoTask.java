/*
 * Logs a user in on a background thread with a GET to gender/login that carries the user's name,
 * platform, icon and nickname as query parameters. GsonPrase turns the JSON reply into a
 * UserLogin, which goes to the registered LoginUserInfoTaskInterface on the UI thread; on failure
 * the listener gets null.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.UserInfo;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UserInfo登陆后请求数据保存数据異步请求
 *
 */
public class LoginUserInfoTask extends AsyncTask<UserInfo , Integer , UserLogin> {
	private String Acces_userName = "&userName=";
	private String Acces_platform = "&platform=";
	private String Acces_userIcon = "&userIcon=";
	private String Acces_userNick = "&userNick=";
	private String URL = "?json=gender/login";
	
	/**
	 * Optional; without a listener the login result is discarded.
	 */
	private LoginUserInfoTaskInterface infoTaskInterface;

	public void setInfoTaskInterface(LoginUserInfoTaskInterface infoTaskInterface) {
		this.infoTaskInterface = infoTaskInterface;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected UserLogin doInBackground(UserInfo... params) {
		try {
			// A null UserInfo returns null.
			if (params[0] != null) {
				// Each field is URL-encoded as UTF-8, so a space becomes + (for example "Li Ming"
				// is sent as "Li+Ming"), and & or = inside a value cannot split the query.
				String userName = URLEncoder.encode(params[0].userName,  "UTF-8");
				String platform = URLEncoder.encode(params[0].platform , "UTF-8");
				String userIcon = URLEncoder.encode(params[0].userIcon , "UTF-8");
				String userNick = URLEncoder.encode(params[0].userNick , "UTF-8");
				// The fixed path already holds the "?", so each Acces_ prefix starts with & to
				// append its parameter.
				String json = HttpRequest2.Get(UILApplication.getWebServerHost() + URL + Acces_userName + userName + Acces_platform + platform + Acces_userIcon + userIcon + Acces_userNick + userNick);
				System.out.println(json);
				return GsonPrase.GsonUserLogin(json);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(UserLogin result) {
		// A failed request reports null, so the listener can end the login in progress.
		if (infoTaskInterface != null) {
			infoTaskInterface.LoginUserInfoCallBack(result);
		}
		super.onPostExecute(result);
	}
	
	/**
	 * 初始化登陆的接口回调
	 *
	 */
	public interface LoginUserInfoTaskInterface{
		public void LoginUserInfoCallBack(UserLogin result);
	}
}
