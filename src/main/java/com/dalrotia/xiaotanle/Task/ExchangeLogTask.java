/*
 * Fetches one page of the exchange log from the server and reports either the parsed
 * ExchangeLogArrary or an exError to a listener. Log_flag, set before execute, decides which query
 * parameters are built from params. The response is checked with exError.GetGsonError before it is
 * parsed, and JSON or network failures become an exError. onPostExecute calls the data callback
 * for a non-null result and the error callback otherwise.
 */
package com.dalrotia.xiaotanle.Task;

import android.os.AsyncTask;

import com.google.gson.JsonIOException;
import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.ExchangeLogArrary;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.IOException;

public class ExchangeLogTask extends
		AsyncTask<String, Integer, ExchangeLogArrary> {
	/**
	 * Values for Log_flag, each fixing how many params entries are needed: NEW_lOG_FLAG one,
	 * LOG_USER_INIT_FLAG two, LOG_USER_PAGE_FLAG three.
	 */
	public final static int LOG_USER_INIT_FLAG = 3;
	public final static int NEW_lOG_FLAG = 1;
	public final static int LOG_USER_PAGE_FLAG = 2;
	public final static String Url = "?json=gender/get_exchanged_list";
	public final static String Access_userId = "&userId=";
	public final static String Access_pageSize = "&pageSize=";
	public final static String Access_startId = "&startId=";
	/**
	 * The default mode requests the log without a user id and needs only a page size.
	 */
	public int Log_flag = NEW_lOG_FLAG;
	public ExchangeLogTaskListener exchangeLogTaskListener;
	public exError error;

	public int getLog_flag() {
		return Log_flag;
	}

	public void setLog_flag(int log_flag) {
		Log_flag = log_flag;
	}

	public ExchangeLogTaskListener getExchangeLogTaskListener() {
		return exchangeLogTaskListener;
	}

	public void setExchangeLogTaskListener(
			ExchangeLogTaskListener exchangeLogTaskListener) {
		this.exchangeLogTaskListener = exchangeLogTaskListener;
	}

	public ExchangeLogTask() {
	}

	@Override
	protected ExchangeLogArrary doInBackground(String... params) {
		ExchangeLogArrary arrary = null;
		String json = null;
		try {
			switch (Log_flag) {
			case NEW_lOG_FLAG:
				// params[0] is the page size; for example params {"20"} gives host + Url +
				// "&pageSize=20".
				json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url+ this.Access_pageSize+  params[0]);
				break;
			case LOG_USER_INIT_FLAG:
				// params[0] is the user id and params[1] the page size.
				json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url+ this.Access_userId+
						params[0] + this.Access_pageSize+ params[1]);
				break;
			case LOG_USER_PAGE_FLAG:
				// params[0] is the user id, params[1] the page size and params[2] the start id of
				// the page.
				json = HttpRequest2.Get( UILApplication.getWebServerHost()+this.Url+ this.Access_userId+
						params[0] + this.Access_pageSize+
								params[1] + this.Access_startId+ params[2]);
				break;
			// Any other flag makes no request and leaves json null.
			default:
				break;
			}

			// The reply is parsed only when GetGsonError finds no error in it.
			this.error = exError.GetGsonError(json);
			if (this.error == null) {
				arrary = GsonPrase.GsonExchangeLogArraryList(json);
			}
		} catch (JsonIOException e) {
			this.error = exError.GetGsonErro();
			e.printStackTrace();
		} catch (IOException e) {
			// A network failure keeps any stored error that already has a Message; otherwise the
			// network error is stored.
			if (this.error == null || this.error.Message == null) {
				this.error = exError.GetNetErro();
			}
			e.printStackTrace();
		}
		return arrary;
	}

	@Override
	protected void onPostExecute(ExchangeLogArrary result) {
		// Both branches call the listener, so it must be set before execute.
		if (result != null)
			this.exchangeLogTaskListener.ExchangeLogResultDate(result);
		else {
			this.exchangeLogTaskListener.ExchangeLogResultErro(this.error);

		}
		super.onPostExecute(result);
	}

	public interface ExchangeLogTaskListener {
		public void ExchangeLogResultDate(ExchangeLogArrary result);

		public void ExchangeLogResultErro(exError error);
	}
}
