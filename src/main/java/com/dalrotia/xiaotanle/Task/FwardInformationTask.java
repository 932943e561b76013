/*
 * Sends a user's contact details to the server, either to forward a lottery win or to exchange a
 * gift, and reports the raw reply or an exError to a listener. Giftflag, set before execute, picks
 * the endpoint and the meaning of the seventh parameter. doInBackground URL-encodes every
 * parameter, builds the query and returns the reply only when exError.GetGsonError finds no error
 * in it. onPostExecute then calls the data callback or the error callback.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.google.gson.JsonIOException;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;
import java.net.URLEncoder;

public class FwardInformationTask extends AsyncTask<String, Integer, String> {
	public final static String Url = "?json=gender/get_winning_log";
	public final static String Url_2 = "?json=gender/exchange_gift";
	public final static String Access_userId = "&userId=";
	public final static String Access_giftId = "&giftId=";
	public final static String Access_realName = "&realName=";
	public final static String Access_mobile = "&mobile=";
	public final static String Access_qq = "&qq=";
	public final static String Access_address = "&address=";
	public final static String Access_lotteryId = "&lotteryId=";
	public final static String Access_money = "&money=";

	public exError error;

	public FwardTaskListener fwardTaskListener;
	/**
	 * false sends to Url with params[6] as lotteryId; true sends to Url_2 with params[6] as money.
	 */
	private boolean Giftflag;

	public boolean isGiftflag() {
		return Giftflag;
	}

	public void setGiftflag(boolean giftflag) {
		Giftflag = giftflag;
	}

	public FwardTaskListener getFwardTaskListener() {
		return fwardTaskListener;
	}

	public void setFwardTaskListener(
			FwardTaskListener fwardTaskListener) {
		this.fwardTaskListener = fwardTaskListener;
	}

	public FwardInformationTask() {
	}
	/**
	 * 转发抽奖信息，和兑换礼品用同一个方法，传一个flag值判断
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			String json = null;
			// params must hold seven entries: user id, gift id, real name, mobile, qq, address,
			// then lotteryId or money. Each is encoded as UTF-8 before it goes into the query.
			String userId = URLEncoder.encode(params[0], "UTF-8");
			String giftId = URLEncoder.encode(params[1], "UTF-8");
			String realName = URLEncoder.encode(params[2], "UTF-8");
			String mobile = URLEncoder.encode(params[3], "UTF-8");
			String qq = URLEncoder.encode(params[4], "UTF-8");
			String address = URLEncoder.encode(params[5], "UTF-8");
			if (!this.Giftflag) {
				String lotteryId = URLEncoder.encode(params[6], "UTF-8");
				// Example: userId "7" and giftId "3" give host + Url +
				// "&userId=7&giftId=3&realName=...", followed by the remaining fields in the order
				// shown.
				json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url
						+ this.Access_userId +  userId
						+ this.Access_giftId +  giftId
						+ this.Access_realName +  realName
						+ this.Access_mobile+ mobile
						+ this.Access_qq +  qq
						+ this.Access_address +  address
						+ this.Access_lotteryId+ lotteryId);
			} else {
				String money = URLEncoder.encode(params[6], "UTF-8");
				json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url_2
						+ this.Access_userId +  userId
						+ this.Access_giftId +  giftId
						+ this.Access_realName +  realName
						+ this.Access_mobile+ mobile
						+ this.Access_qq +  qq
						+ this.Access_address +  address
						+ this.Access_money+ money);
			}

			// A reply that GetGsonError turns into an error falls through and returns null, so
			// onPostExecute reports this.error.
			this.error = exError.GetGsonError(json);
			if (this.error == null) {
				return json;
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
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Both callbacks go to fwardTaskListener, which must be set before execute.
		if (result != null)
			this.fwardTaskListener.FwardResultDate(result);
		else {
			this.fwardTaskListener.FwardResultErro(this.error);

		}
		super.onPostExecute(result);
	}

	public interface FwardTaskListener {
		public void FwardResultDate(String s);

		public void FwardResultErro(exError error);
	}

}
