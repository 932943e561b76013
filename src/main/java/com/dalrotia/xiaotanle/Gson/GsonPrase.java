/*
 * Turns server JSON into the app's entity objects. Every public method goes through prase, which
 * rethrows any Gson parse failure as JsonIOException. Only GsonActicle catches that exception and
 * falls back to an empty list, so the other methods pass it on to their callers.
 */
package com.dalrotia.xiaotanle.Gson;

import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.DayTask;
import com.dalrotia.xiaotanle.enty.ExchangeLogArrary;
import com.dalrotia.xiaotanle.enty.GiftArrary;
import com.dalrotia.xiaotanle.enty.Lottery;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.Version;
import com.dalrotia.xiaotanle.enty.WinningLogArrary;
import com.dalrotia.xiaotanle.enty.exError;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 服务器返回的json解析，解析失败抛出JsonIOException
 */
public class GsonPrase {

	/**
	 * A new Gson is built for each call. Catching JsonParseException also covers malformed JSON,
	 * which is rethrown wrapped.
	 */
	private static <T> T prase(String json, Type type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			throw new JsonIOException(e);
		}
	}

	/** 文章列表，不返回null，result也不为null */
	public static ActicleList GsonActicle(String json) {
		ActicleList list = null;
		try {
			list = prase(json, ActicleList.class);
		} catch (JsonIOException e) {
			e.printStackTrace();
		}
		// Gson yields null for empty input, and a failed parse leaves list null, so both cases end
		// here with an empty list.
		if (list == null) {
			list = new ActicleList();
		}
		if (list.result == null) {
			list.result = new ArrayList<Acticle>();
		}
		return list;
	}

	/**
	 * Comment lists come in the same shape as article lists, so they reuse the same parsing and
	 * the same empty-list fallback.
	 */
	public static ActicleList GsonActicleComment(String json) {
		return GsonActicle(json);
	}

	public static ArrayList<DayTask> GsonDayTask(String json) {
		// The TypeToken keeps the element type; with a plain ArrayList class Gson would fill the
		// list with maps instead of DayTask objects.
		return prase(json, new TypeToken<ArrayList<DayTask>>() {}.getType());
	}

	public static exError GsonError(String json) {
		return exError.GetGsonError(json);
	}

	public static ExchangeLogArrary GsonExchangeLogArraryList(String json) {
		return prase(json, ExchangeLogArrary.class);
	}

	public static GiftArrary GsonGiftArraryList(String json) {
		return prase(json, GiftArrary.class);
	}

	public static Lottery GsonLottery(String json) {
		return prase(json, Lottery.class);
	}

	public static UserLogin GsonUserLogin(String json) {
		return prase(json, UserLogin.class);
	}

	/** 没有新版本时返回null */
	public static Version GsonVersion(String json) {
		return prase(json, Version.class);
	}

	public static WinningLogArrary GsonWinningLogArraryList(String json) {
		return prase(json, WinningLogArrary.class);
	}
}
