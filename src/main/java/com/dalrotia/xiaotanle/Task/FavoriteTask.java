/*
 * Sends one article action (like, favourite, cancel favourite, view or share) for a user to the
 * server and, when the reply carries a reward, passes it to a listener. params hold the action,
 * the article id and the user id, in that order. The raw reply is kept in responseText between
 * doInBackground and onPostExecute.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class FavoriteTask extends AsyncTask<String, Integer, Boolean> {
	private String URL = "?json=gender/article_action_v2";
	private String Acces_action = "&action=";
	private String Acces_articleId = "&articleId=";
	private String Acces_userId = "&userId=";
	private Favoritelisetener favoritelisetener;
	/**
	 * 喜欢
	 */
	public static final String good = "good";
	/**
	 * 收藏
	 */
	public static final String favorite = "favorite";
	/**
	 * 取消收藏
	 */
	public static final String cancel_favorite = "cancel_favorite";
	/**
	 * 浏览
	 */
	public static final String hit = "hit";
	/**
	 * 分享
	 */
	public static final String share = "share";

	public FavoriteTask(Favoritelisetener favoritelisetener) {
		this.favoritelisetener = favoritelisetener;
	}

	String responseText;

	@Override
	protected Boolean doInBackground(String... params) {
		try {

			responseText = HttpRequest2.Get( UILApplication.getWebServerHost()+URL+Acces_action+params[0]+Acces_articleId+params[1]+Acces_userId+params[2]);

			// true only marks that a reply arrived; null means the request failed, and the
			// listener is then skipped.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result != null && result) {
			try {
			// The reply is split on commas and must give exactly two parts. For example "x,5"
			// passes 5 to Favorite, while "x,0" is ignored; a non-numeric second part is dropped
			// by the empty catch.
			String[] parts=	responseText.split(",");
			if (parts.length==2) {
				if (Integer.valueOf(parts[1])>=1) {
					favoritelisetener.Favorite(Integer.valueOf(parts[1]));
				}
			}
			
			} catch (Exception e) {
				
			}
			

		}
		super.onPostExecute(result);
	}

	public interface Favoritelisetener {
		public void Favorite(int money);
	}
}
