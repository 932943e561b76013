/*
 * Requests a lottery result for one user id with a GET to gender/lottery; the id comes from
 * params[0] and is appended unencoded. Either the parsed Lottery or an exError goes to
 * lotteryTaskListener on the UI thread. The error field holds the reason for a null result: a
 * server error from GetGsonError, GetGsonErro on a JsonIOException, or GetNetErro on an
 * IOException.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.google.gson.JsonIOException;
import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.Lottery;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class LotteryTask extends AsyncTask<String, Integer, Lottery> {

	
	public String URl = "?json=gender/lottery";
	public String Access_UserId = "&userId=";
	
	public exError error;
	
	public LotteryTaskListener lotteryTaskListener;
	public LotteryTaskListener getLotteryTaskListener() {
		return lotteryTaskListener;
	}
	public void setLotteryTaskListener(LotteryTaskListener lotteryTaskListener) {
		this.lotteryTaskListener = lotteryTaskListener;
	}

	@Override
	protected Lottery doInBackground(String... params) {
		Lottery lottery = null;
		String json;
		try {
			json = HttpRequest2.Get(UILApplication.getWebServerHost() + URl + Access_UserId + params[0]);
			
			System.out.println(UILApplication.getWebServerHost() + URl + Access_UserId + params[0]);
			// A non-null error means the server reported an error; lottery then stays null and the
			// listener gets that error.
			error = exError.GetGsonError(json);
			if (error == null) {
				lottery = GsonPrase.GsonLottery(json);
			}
		} catch (JsonIOException e) {
			error = exError.GetGsonErro();
			e.printStackTrace();
		} catch (IOException e) {
			// Replaces error only when none with a message is set, so a message already held is
			// not overwritten by the generic network error.
			if (error == null || error.Message == null) {
				error = exError.GetNetErro();
			}
			e.printStackTrace();
		}
		return lottery;
	}

	@Override
	protected void onPostExecute(Lottery result) {

		// A null result goes to ResultErro; error can still be null there if the server reported
		// no error but GsonLottery returned null.
		if (result != null) {
			lotteryTaskListener.ResultDate(result);
		} else {
			lotteryTaskListener.ResultErro(error);
		}
		
		super.onPostExecute(result);
	}



	public interface LotteryTaskListener {
		public void ResultDate(Lottery lottery);
		public void ResultErro(exError error);
	}
}
