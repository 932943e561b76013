/*
 * Fetches a list of articles or comments for one id from the server on a background thread and
 * returns it with a total count to a callback. Three setters choose the endpoint, checked in this
 * order: flag_MyPostList picks the user's own posts, then flag_comment picks comments by article
 * id, then flag picks comments by user id or, when false, the favourite list. params[0] is the id
 * in every mode, and each request asks for a page size of 10.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CommentUserTask extends
		AsyncTask<String, Integer, ArrayList<Acticle>> {

	/**
	 * These query fragments are appended after UILApplication.getWebServerHost() to build each
	 * request URL.
	 */
	private String Url = "?json=gender/comment_list&IsRecord=true";// 评论的Url
	private String Acces_articleId = "&articleId=";// 文章id
	private String Acces_userId = "&userId=";// 用户id
	private String Acces_pageSize = "&pageSize=";// 分页大小
	private String Acces_startId = "&startId=";// 起始id
	private String Url_F = "?json=gender/get_favorite_list";// 收藏文章的url
	private String Url_M = "?json=gender/get_my_posts";// 我发帖的url

	public void setFlag_comment(boolean flag_comment) {
		this.flag_comment = flag_comment;
	}

	/**
	 * Used only when flag_comment and flag_MyPostList are both false: true requests comments by
	 * user id, false the favourite list.
	 */
	private boolean flag;// true 是查询评论网址，flase 查询返回收藏列表
	/**
	 * true requests comments for the article whose id is params[0]; it is checked only when
	 * flag_MyPostList is false.
	 */
	private boolean flag_comment = false;
	private CommentUserInterface commentUserInterface;// 回调接口

	private boolean flag_MyPostList = false;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setCommentUserInterface(
			CommentUserInterface commentUserInterface) {
		this.commentUserInterface = commentUserInterface;
	}

	public CommentUserTask() {
	}

	/**
	 * Total reported by the server and passed to the callback; it stays 0 when the response
	 * carries no count.
	 */
	private int count;

	@Override
	protected ArrayList<Acticle> doInBackground(String... params) {
		ArrayList<Acticle> list = null;
		try {
			String json = null;
			// Example: flag_MyPostList false, flag_comment false, flag true and params[0] "42"
			// give host + "?json=gender/comment_list&IsRecord=true&userId=42&pageSize=10".
			if (!flag_MyPostList) {
				if (!flag_comment) {
					if (flag) {
						json = HttpRequest2.Get( UILApplication
								.getWebServerHost()
								+ this.Url
								+ this.Acces_userId
								+ URLEncoder.encode(params[0], "UTF-8")
								+ this.Acces_pageSize + "10");
						System.out.println(json);
					} else {
						json = HttpRequest2.Get( UILApplication
								.getWebServerHost()
								+ this.Url_F
								+ this.Acces_userId
								+ URLEncoder.encode(params[0], "UTF-8")
								+ this.Acces_pageSize + "10");
						System.out.println(json);
					}
				} else {
					json = HttpRequest2.Get( UILApplication
							.getWebServerHost()
							+ this.Url
							+ this.Acces_articleId
							+ URLEncoder.encode(params[0], "UTF-8")
							+ this.Acces_pageSize + "10");
					System.out.println(json);
				}
			} else {
				// As in the other branches, params[0] is URL-encoded as UTF-8 before it goes into
				// the query.
				json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url_M+this.Acces_userId+URLEncoder.encode(params[0], "UTF-8")+this.Acces_pageSize+"10");
			}

			ActicleList actList = GsonPrase.GsonActicleComment(json);
			if (actList != null) {
				// The count arrives as a string and is parsed with Integer.valueOf; a missing
				// count keeps the previous value.
				if (actList.count != null) {
					this.count = Integer.valueOf(actList.count);
				}
				list = actList.result;
			}
			
		} catch (UnsupportedEncodingException e) {
			// After an encoding or network failure, list is still null and the callback receives
			// null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	public boolean isFlag_MyPostList() {
		return flag_MyPostList;
	}

	public void setFlag_MyPostList(boolean flag_MyPostList) {
		this.flag_MyPostList = flag_MyPostList;
		
	}
	

	@Override
	protected void onPostExecute(ArrayList<Acticle> result) {
		// The listener must be set before execute; it receives the list, possibly null, and the
		// count.
		this.commentUserInterface.CoomentUserCallBack(result, count);
		super.onPostExecute(result);
	}

	public interface CommentUserInterface {
		public void CoomentUserCallBack(ArrayList<Acticle> list, int count);
	}
}
