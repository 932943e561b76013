/*
 * Loads the comments of one article from comment_list in the background and passes them, with the
 * total count, to a FavoriteListMoreTask.MoreCFh callback on the UI thread. params[0] is the
 * article id, which is URL-encoded. Normally 10 comments are fetched from the start id in
 * params[1]; with flag_gif set, 100 are fetched and no start id is sent. Nothing is delivered when
 * encoding or the request fails.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.fragment.FavoriteListMoreTask;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 楼层之后更多评论異步请求数据
 *
 */
public class MoreCommentTask extends AsyncTask<String , Integer , ArrayList<Acticle>>{
	private String Acces_pageSize = "&pageSize=";
	private String Acces_startId = "&startId=";
	private String Url = "?json=gender/comment_list&IsRecord=true";
	private String Acces_articleId = "&articleId=";
	private FavoriteListMoreTask.MoreCFh moreCFh;
	/**
	 * Total taken from the reply's count field and kept from doInBackground for onPostExecute; it
	 * stays 0 when count is null.
	 */
	private int count;
	private boolean flag_gif = false;
	
	public void setFlag_gif(boolean flag_gif) {
		this.flag_gif = flag_gif;
	}
	
	public void setMoreCFh(FavoriteListMoreTask.MoreCFh moreCFh) {
		this.moreCFh = moreCFh;
	}

	@Override
	protected ArrayList<Acticle> doInBackground(String... params) {
		try {
			ActicleList acticleList;
			String json = null;
			if(!flag_gif){
				// params[1] is appended unencoded as the startId.
				json = HttpRequest2.Get(UILApplication.getWebServerHost() + Url + Acces_articleId + URLEncoder.encode(params[0], "UTF-8") + Acces_pageSize + "10" + Acces_startId + params[1] );
				System.out.println(json);	
			}else {
				// params[1] is not read in this branch, so a single argument is enough.
				json = HttpRequest2.Get(UILApplication.getWebServerHost() + Url + Acces_articleId + URLEncoder.encode(params[0], "UTF-8") + Acces_pageSize+ "100");
				System.out.println(UILApplication.getWebServerHost() + Url + Acces_articleId + URLEncoder.encode(params[0], "UTF-8") + Acces_pageSize+ "100");
				System.out.println(json);
			}
			acticleList = GsonPrase.GsonActicleComment(json);
			if (acticleList.count != null) {
				count = Integer.valueOf(acticleList.count);
			}
			return acticleList.result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Acticle> result) {
		if (result != null) {
			moreCFh.moreCFH(result , count);
		}
		super.onPostExecute(result);
	}

}
