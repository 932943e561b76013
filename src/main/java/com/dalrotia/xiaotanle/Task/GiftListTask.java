/*
 * Fetches the gift list for the user id in params[0] and reports either the parsed GiftArrary or
 * an exError to a listener on the UI thread. The response is first checked with
 * exError.GetGsonError and is parsed only when no error is found; JSON and network failures become
 * an exError. onPostExecute calls the data callback for a non-null result and the error callback
 * otherwise.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.google.gson.JsonIOException;
import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.GiftArrary;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class GiftListTask extends AsyncTask<String, Integer, GiftArrary> {

	private GiftListTaskListener giftListTaskListener;
	public static final String Url = "?json=gender/get_gift_list";
	// &pageIndex = 当前页码 , &pageSize = 分页大小 , &userId = 用户编号
	public static final String Access_pageIndex = "&pageIndex=";
	public static final String Access_pageSize = "&pageSize=";
	public static final String Access_UserId = "&userId=";

	public exError error;

	public GiftListTask() {

	}

	public GiftListTaskListener getGiftListTaskListener() {
		return giftListTaskListener;
	}

	public void setGiftListTaskListener(
			GiftListTaskListener giftListTaskListener) {
		this.giftListTaskListener = giftListTaskListener;
	}

	@Override
	protected GiftArrary doInBackground(String... params) {
		GiftArrary arrary = null;
		try {
			// Only the user id is sent, without URL encoding; no page index or page size is added.
			String json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url+
					this.Access_UserId+ params[0]);
			this.error = exError.GetGsonError(json);
			if (this.error == null) {
				arrary = GsonPrase.GsonGiftArraryList(json);
			}
		} catch (JsonIOException e) {
			this.error = exError.GetGsonErro();
			e.printStackTrace();
		} catch (IOException e) {
			// Keeps any stored error that already has a Message; otherwise the network error is
			// stored.
			if (this.error == null || this.error.Message == null) {
				this.error = exError.GetNetErro();
			}
			e.printStackTrace();
		}
		return arrary;
	}

	@Override
	protected void onPostExecute(GiftArrary result) {
		// Both branches call the listener, so it must be set before execute.
		if (result != null)
			this.giftListTaskListener.GiftListResultDate(result);
		else {
			this.giftListTaskListener.GiftListResultErro(this.error);

		}
		super.onPostExecute(result);
	}

	public interface GiftListTaskListener {
		public void GiftListResultDate(GiftArrary giftArrary);

		public void GiftListResultErro(exError error);
	}

}
