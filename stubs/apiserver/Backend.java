/*
 * Part of the stand-in for the app's backend web service (see ApiServer): the state, seeded from
 * seed.json, and the 20 "json=gender/<method>" endpoints. Every answer is computed from the state
 * and the request. Callers hold the lock (ApiServer synchronizes on this object).
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

class Backend {
	// Field names follow the seed's keys (and the app's JSON keys) so Gson fills them.
	static class User {
		String UserId, UserName, Platfrom, UserNick, Gender = "", UserIcon = "", RealName = "", Mobile = "", QQ = "", Address = "";
		int Money, Point;
		String bonusDay;// day of the last login bonus
		boolean rated;
	}

	static class Art { String ArticleId, UserId, Title, day, pic, gif; int min, Goods, Shares, Hits, IsAudit = 2, w, h; long pub; }

	static class Com { String CommentId, ArticleId, UserId, Comment, Recording; Long Time; int ago; long time; }

	static class Fav { String FavoriteId, UserId, ArticleId; int ago; long time; }

	static class Gift { Integer GiftId, IsVirtual, Money; String GiftName, Icon; }

	static class Sector { int Position, Money, w; Integer GiftId; }

	static class Task { String TaskName, action, Intro; int n, Money; }

	/** An exchange log or a winning log. */
	static class Log { String LogId, UserId, GiftId, GiftName, LotteryId, details; int Status, Money, ago; long time; }

	final File dir;
	File up;// uploads, served under files/up/
	JsonObject seed;
	List<User> users;
	List<Art> arts;
	List<Com> coms;
	List<Fav> favs;
	List<Gift> gifts;
	List<Sector> sectors;
	List<Task> tasks;
	List<Log> exLogs, winLogs;
	List<String[]> events;// userId, action, time: what users did, for the daily tasks
	List<String> deviceLogs;
	Set<String> likes;// "userId/articleId"
	int seq;
	final Random rnd = new Random();
	final Gson gson = new Gson();

	Backend(File dir) {
		this.dir = dir;
		load();
	}

	<T> List<T> list(String key, Class<T[]> c) {
		List<T> l = new ArrayList<T>();
		if (seed.has(key))
			for (T t : gson.fromJson(seed.get(key), c))
				l.add(t);
		return l;
	}

	synchronized void load() {
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
			if (up == null)
				up = Files.createTempDirectory("apiserver-up").toFile();
			for (File f : up.listFiles())
				f.delete();
			seq = 10000;
			long now = System.currentTimeMillis();
			users = list("users", User[].class);
			arts = list("articles", Art[].class);
			for (Art a : arts) {
				LocalDate d = a.day.length() == 10 ? LocalDate.parse(a.day) : LocalDate.now().plusDays(Integer.parseInt(a.day));
				a.pub = midnight(d) + a.min * 60000L;
				a.pic = "files/p" + a.pic + ".png";
				a.gif = a.pic.replace("/p", "/g").replace(".png", ".gif");
				size(a, Files.readAllBytes(new File(dir, a.gif).toPath()));
			}
			coms = list("comments", Com[].class);
			for (Com c : coms) {
				c.CommentId = next();
				c.time = now - c.ago * 60000L;
			}
			favs = list("favorites", Fav[].class);
			for (Fav f : favs) {
				f.FavoriteId = next();
				f.time = now - f.ago * 60000L;
			}
			gifts = list("gifts", Gift[].class);
			sectors = list("lottery", Sector[].class);
			tasks = list("tasks", Task[].class);
			exLogs = list("exchangeLogs", Log[].class);
			winLogs = list("winningLogs", Log[].class);
			for (Log l : exLogs)
				fillLog(l, now);
			for (Log l : winLogs) {
				fillLog(l, now);
				l.LotteryId = next();
			}
			likes = new HashSet<String>(list("likes", String[].class));
			events = new ArrayList<String[]>();
			deviceLogs = new ArrayList<String>();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	void fillLog(Log l, long now) {
		l.LogId = next();
		l.time = now - l.ago * 60000L;
		Gift g = gift(l.GiftId);
		l.GiftName = g.GiftName;
		l.Money = g.Money;
	}

	/** A new exchange or winning log of u's gift, dated now. */
	Log log(List<Log> into, User u, Integer giftId, int status) {
		Log l = new Log();
		l.UserId = u.UserId;
		l.GiftId = String.valueOf(giftId);
		l.Status = status;
		fillLog(l, System.currentTimeMillis());
		into.add(l);
		return l;
	}

	String next() {
		return String.valueOf(++seq);
	}

	int cfg(String k) {
		return seed.getAsJsonObject("config").get(k).getAsInt();
	}

	static long midnight(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static LocalDate day(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** GifWidth/GifHeight from the picture's own header (GIF or PNG); 300x300 when unknown. */
	static void size(Art a, byte[] b) {
		a.w = a.h = 300;
		if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			a.w = (b[6] & 255) | (b[7] & 255) << 8;
			a.h = (b[8] & 255) | (b[9] & 255) << 8;
		} else if (b.length > 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			a.w = (b[18] & 255) << 8 | (b[19] & 255);
			a.h = (b[22] & 255) << 8 | (b[23] & 255);
		}
	}

	// ---- lookups and JSON helpers ----

	User user(String id) {
		for (User u : users)
			if (id != null && !id.isEmpty() && id.equals(u.UserId))
				return u;
		return null;
	}

	Art art(String id) {
		for (Art a : arts)
			if (a.ArticleId.equals(id))
				return a;
		return null;
	}

	Gift gift(String id) {
		for (Gift g : gifts)
			if (String.valueOf(g.GiftId).equals(id))
				return g;
		return null;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String url(ApiServer.Req r, String p) {
		return p == null || p.isEmpty() || p.startsWith("http") ? p : r.host + p;
	}

	/** An object from name/value pairs; null values are left out. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Number)
				o.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean)
				o.addProperty((String) kv[i], (Boolean) v);
			else if (v instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) v);
			else if (v != null)
				o.addProperty((String) kv[i], v.toString());
		}
		return o;
	}

	static String err(int code, String msg) {
		return o("Code", code, "Message", msg).toString();
	}

	/** {"count":total,"result":[...]}: rows are ordered newest first by id, startId gives the rows after it. */
	<T> String page(List<T> rows, Function<T, String> id, Function<T, JsonObject> f, ApiServer.Req r, boolean countText) {
		rows.sort(Comparator.comparingLong((T t) -> Long.parseLong(id.apply(t))).reversed());
		long start = num(r.p("startId"), Integer.MAX_VALUE);
		int size = num(r.p("pageSize"), 10);
		JsonArray res = new JsonArray();
		for (T t : rows)
			if (Long.parseLong(id.apply(t)) < start && res.size() < size)
				res.add(f.apply(t));
		return o("count", countText ? (Object) String.valueOf(rows.size()) : (Object) rows.size(), "result", res).toString();
	}

	/** Who wrote a row: the user's live name, icon and level points; nothing for a guest. */
	void who(JsonObject o, User u, ApiServer.Req r) {
		if (u != null)
			put(o, o("UserId", u.UserId, "UserName", u.UserNick, "UserNick", u.UserNick, "UserImage", url(r, u.UserIcon),
					"UserIcon", url(r, u.UserIcon), "Point", u.Point));
	}

	static JsonObject put(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			into.add(e.getKey(), e.getValue());
		return into;
	}

	int comments(Art a) {
		int n = 0;
		for (Com c : coms)
			if (c.ArticleId.equals(a.ArticleId))
				n++;
		return n;
	}

	/** The article's own fields. */
	JsonObject art(Art a, ApiServer.Req r) {
		return o("ArticleId", a.ArticleId, "Title", a.Title, "Pubtime", a.pub, "ModifiDate", String.valueOf(a.pub),
				"Shares", String.valueOf(a.Shares), "Hits", String.valueOf(a.Hits), "Comments", String.valueOf(comments(a)),
				"Goods", String.valueOf(a.Goods), "SubjectPic", url(r, a.pic), "GifUrl", url(r, a.gif),
				"GifWidth", a.w, "GifHeight", a.h);
	}

	/** A feed card: the article with its latest comment as caption (or its own title and poster). */
	JsonObject card(Art a, ApiServer.Req r) {
		JsonObject o = art(a, r);
		Com last = null;
		for (Com c : coms)
			if (c.ArticleId.equals(a.ArticleId) && (last == null || c.time >= last.time))
				last = c;
		if (last == null) {
			who(o, user(a.UserId), r);
			return o;
		}
		JsonObject c = com(last, r);
		c.remove("Pubtime");
		c.remove("CommentId");
		c.remove("CommenTime");// a card's time is ModifiDate, which the app moves on when it comments
		put(o, c).addProperty("Title", last.Comment);
		return o;
	}

	JsonObject com(Com c, ApiServer.Req r) {
		JsonObject o = o("CommentId", c.CommentId, "ArticleId", c.ArticleId, "Comment", c.Comment,
				"CommenTime", String.valueOf(c.time), "ModifiDate", String.valueOf(c.time), "Pubtime", c.time,
				"Recording", url(r, c.Recording), "Time", c.Time);
		who(o, user(c.UserId), r);
		return o;
	}

	JsonObject userJson(User u, ApiServer.Req r) {
		int f = 0, c = 0, p = 0;
		for (Fav x : favs)
			f += x.UserId.equals(u.UserId) ? 1 : 0;
		for (Com x : coms)
			c += u.UserId.equals(x.UserId) ? 1 : 0;
		for (Art x : arts)
			p += u.UserId.equals(x.UserId) ? 1 : 0;
		return o("Platfrom", u.Platfrom, "UserId", u.UserId, "UserName", u.UserName, "UserNick", u.UserNick,
				"Gender", u.Gender, "UserIcon", url(r, u.UserIcon), "Favorites", "" + f, "Comments", "" + c,
				"Address", u.Address, "Mobile", u.Mobile, "RealName", u.RealName, "QQ", u.QQ, "Money", "" + u.Money,
				"AuditCount", "" + p, "Point", "" + u.Point);
	}

	int today(User u, String action) {
		int n = 0;
		for (String[] e : events)
			if (e[0].equals(u.UserId) && e[1].equals(action) && day(Long.parseLong(e[2])).equals(LocalDate.now()))
				n++;
		return n;
	}

	/** Records what a user did; coins (and level points) for it, plus a daily task's coins when this finishes it. */
	int award(User u, String action) {
		if (u == null)
			return 0;
		events.add(new String[] { u.UserId, action, String.valueOf(System.currentTimeMillis()) });
		JsonArray a = seed.getAsJsonObject("actions").getAsJsonArray(action);
		int coins = a.get(0).getAsInt();
		u.Point += a.get(1).getAsInt();
		for (Task t : tasks)
			if (t.action.equals(action) && today(u, action) == t.n)
				coins += t.Money;
		u.Money += coins;
		return coins;
	}

	String save(byte[] b, String fileName, String ext) throws IOException {
		if (fileName != null && fileName.lastIndexOf('.') > 0)
			ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		String name = next() + "." + ext;
		Files.write(new File(up, name).toPath(), b);
		return "files/up/" + name;
	}

	// ---- endpoints ----

	/** Runs the endpoint method named m (the part of json= after the last '/'). */
	String call(String m, ApiServer.Req r) throws Exception {
		try {
			return (String) getClass().getDeclaredMethod(m, ApiServer.Req.class).invoke(this, r);
		} catch (NoSuchMethodException e) {
			return err(404, "没有这个接口");
		}
	}

	/** One day's approved articles, newest first, 10 at most: the asked day or the nearest earlier one; undated = the newest day. */
	String category_article_list(ApiServer.Req r) {
		LocalDate want = null, best = null;
		try {
			want = LocalDate.parse(r.p("date").trim().substring(0, 10));
		} catch (Exception e) {
			// undated
		}
		for (Art a : arts) {
			LocalDate d = day(a.pub);
			if (a.IsAudit == 2 && (want == null || !d.isAfter(want)) && (best == null || d.isAfter(best)))
				best = d;
		}
		List<Art> rows = new ArrayList<Art>();
		for (Art a : arts)
			if (a.IsAudit == 2 && day(a.pub).equals(best))
				rows.add(a);
		rows.sort(Comparator.comparingLong((Art a) -> a.pub).reversed());
		JsonArray res = new JsonArray();
		for (Art a : rows.subList(0, Math.min(10, rows.size())))
			res.add(card(a, r));
		return o("count", String.valueOf(rows.size()), "result", res).toString();
	}

	String comment_list(ApiServer.Req r) {
		final String aid = r.p("articleId"), uid = r.p("userId");
		List<Com> rows = new ArrayList<Com>();
		for (Com c : coms)
			if (aid != null ? c.ArticleId.equals(aid) : uid != null && uid.equals(c.UserId))
				rows.add(c);
		return page(rows, c -> c.CommentId, c -> {
			if (aid != null)
				return com(c, r);
			// a profile's 标题 tab: the comment drawn on its article's card
			return put(art(art(c.ArticleId), r), com(c, r));
		}, r, true);
	}

	String get_favorite_list(ApiServer.Req r) {
		List<Fav> rows = new ArrayList<Fav>();
		for (Fav f : favs)
			if (f.UserId.equals(r.p("userId")))
				rows.add(f);
		return page(rows, f -> f.FavoriteId, f -> {
			JsonObject o = card(art(f.ArticleId), r);
			o.addProperty("FavoriteId", f.FavoriteId);
			o.addProperty("FavoriteTime", String.valueOf(f.time));
			return o;
		}, r, true);
	}

	String get_my_posts(ApiServer.Req r) {
		List<Art> rows = new ArrayList<Art>();
		for (Art a : arts)
			if (a.UserId.equals(r.p("userId")))
				rows.add(a);
		return page(rows, a -> a.ArticleId, a -> {
			JsonObject o = card(a, r);
			o.addProperty("IsAudit", a.IsAudit);
			return o;
		}, r, true);
	}

	String article_action_v2(ApiServer.Req r) {
		Art a = art(r.p("articleId"));
		User u = user(r.p("userId"));
		String act = String.valueOf(r.p("action"));
		if (a == null)
			return err(404, "文章不存在");
		if (act.equals("good")) {
			if (u != null && !likes.add(u.UserId + "/" + a.ArticleId))
				return "ok,0";
			a.Goods++;
		} else if (act.equals("share")) {
			a.Shares++;
		} else if (act.equals("hit")) {
			a.Hits++;
			return "ok,0";
		} else if (act.equals("favorite") || act.equals("cancel_favorite")) {
			if (u == null)
				return err(401, "请先登录");
			Fav had = null;
			for (Fav f : favs)
				if (f.UserId.equals(u.UserId) && f.ArticleId.equals(a.ArticleId))
					had = f;
			if (act.equals("cancel_favorite") || had != null) {
				if (act.equals("cancel_favorite"))
					favs.remove(had);
				return "ok,0";
			}
			Fav f = new Fav();
			f.FavoriteId = next();
			f.UserId = u.UserId;
			f.ArticleId = a.ArticleId;
			f.time = System.currentTimeMillis();
			favs.add(f);
		} else {
			return err(400, "未知操作");
		}
		return "ok," + award(u, act);
	}

	/** A text comment (GET) or a voice comment (multipart with a recording); a guest may post. */
	String post_comment(ApiServer.Req r) throws IOException {
		Art a = art(r.p("articleId"));
		String uid = r.p("userId");
		User u = user(uid);
		byte[] rec = r.files.get("recording");
		if (a == null)
			return err(404, "文章不存在");
		if (u == null && uid != null && !uid.isEmpty() && !uid.equals("0"))
			return err(401, "用户不存在");
		if ((r.p("comment") == null || r.p("comment").trim().isEmpty()) && rec == null)
			return err(400, "评论内容不能为空");
		Com c = new Com();
		c.CommentId = next();
		c.ArticleId = a.ArticleId;
		c.UserId = u != null ? u.UserId : null;
		c.Comment = r.p("comment") != null ? r.p("comment") : "";
		c.time = System.currentTimeMillis();
		if (rec != null) {
			c.Recording = save(rec, r.fileNames.get("recording"), "amr");
			c.Time = (long) num(r.p("time"), 0);
		}
		coms.add(c);
		return "ok," + award(u, "comment");
	}

	String post_article(ApiServer.Req r) throws IOException {
		User u = user(r.p("userId"));
		byte[] pic = r.files.get("picFile");
		if (u == null)
			return err(401, "请先登录");
		if (pic == null || pic.length == 0)
			return err(400, "请选择图片");
		Art a = new Art();
		a.ArticleId = next();
		a.UserId = u.UserId;
		a.Title = r.p("content") != null ? r.p("content") : "";
		a.pub = System.currentTimeMillis();
		a.pic = a.gif = save(pic, r.fileNames.get("picFile"), "gif");
		a.IsAudit = 1;
		size(a, pic);
		arts.add(a);
		award(u, "post");
		return o("ArticleId", a.ArticleId, "IsAudit", a.IsAudit).toString();
	}

	String login(ApiServer.Req r) {
		String name = r.p("userName"), platform = r.p("platform");
		if (name == null || name.isEmpty())
			return err(400, "登录失败");
		for (User u : users)
			if (name.equals(u.UserName) && (platform == null || platform.equals(u.Platfrom)))
				return userJson(u, r).toString();
		User u = new User();
		u.UserId = next();
		u.UserName = name;
		u.Platfrom = platform;
		u.UserNick = r.p("userNick") != null && !r.p("userNick").isEmpty() ? r.p("userNick") : name;
		u.UserIcon = r.p("userIcon") != null ? r.p("userIcon") : "";
		users.add(u);
		return userJson(u, r).toString();
	}

	String get_user_info(ApiServer.Req r) {
		String name = r.p("userName"), platform = r.p("platform");
		User u = user(r.p("userId"));
		for (User x : users)
			if (name != null && name.equals(x.UserName) && (platform == null || platform.equals(x.Platfrom)))
				u = x;
		return u != null ? userJson(u, r).toString() : err(404, "用户不存在");
	}

	String set_user_info(ApiServer.Req r) throws IOException {
		User u = user(r.p("userId"));
		if (u == null)
			return err(404, "用户不存在");
		if (r.p("userNick") != null)
			u.UserNick = r.p("userNick");
		u.RealName = r.p("realName") != null ? r.p("realName") : u.RealName;
		u.Mobile = r.p("mobile") != null ? r.p("mobile") : u.Mobile;
		u.Address = r.p("address") != null ? r.p("address") : u.Address;
		u.QQ = r.p("qq") != null ? r.p("qq") : u.QQ;
		byte[] icon = r.files.get("userIcon");
		if (icon != null && icon.length > 0)
			u.UserIcon = save(icon, r.fileNames.get("userIcon"), "jpg");
		return userJson(u, r).toString();
	}

	/** The latest Version when it is newer than versionCode, else an empty body. */
	String check_version(ApiServer.Req r) {
		JsonObject v = seed.getAsJsonObject("version").deepCopy();
		if (num(v.get("VersionCode").getAsString(), 0) <= num(r.p("versionCode"), 0))
			return "";
		v.addProperty("Url", url(r, v.get("Url").getAsString()));
		return v.toString();
	}

	/** Stores the device log; answers the day's first-login coins for its user, once a day, else 0. */
	String post_devicelog(ApiServer.Req r) {
		String log = r.p("deviceLog");
		deviceLogs.add(log);
		User u = null;
		try {
			JsonElement id = JsonParser.parseString(log).getAsJsonObject().get("UserId");
			u = id != null ? user(id.getAsString()) : null;
		} catch (Exception e) {
			// not a JSON object: stored only
		}
		String today = LocalDate.now().toString();
		if (u == null || today.equals(u.bonusDay))
			return "0";
		u.bonusDay = today;
		u.Money += cfg("loginBonus");
		return String.valueOf(cfg("loginBonus"));
	}

	String payfor_givengood(ApiServer.Req r) {
		User u = user(r.p("userId"));
		if (u == null)
			return err(401, "请先登录");
		if (u.rated)
			return "ok,0";
		u.rated = true;
		u.Money += cfg("rateBonus");
		return "ok," + cfg("rateBonus");
	}

	String get_today_tasks(ApiServer.Req r) {
		User u = user(r.p("userId"));
		JsonArray res = new JsonArray();
		for (Task t : tasks) {
			int n = u != null ? Math.min(today(u, t.action), t.n) : 0;
			res.add(o("TaskName", t.TaskName, "Money", String.valueOf(t.Money), "ResultCode", n >= t.n ? 1 : 0,
					"ResultMessage", n + "/" + t.n, "Intro", t.Intro));
		}
		return res.toString();
	}

	JsonObject giftJson(Gift g, ApiServer.Req r) {
		return o("GiftId", g.GiftId, "GiftName", g.GiftName, "Icon", url(r, g.Icon), "IsVirtual", g.IsVirtual, "Money", g.Money);
	}

	String get_gift_list(ApiServer.Req r) {
		JsonArray res = new JsonArray();
		for (Gift g : gifts)
			res.add(giftJson(g, r));
		return o("count", gifts.size(), "result", res).toString();
	}

	static String details(ApiServer.Req r) {
		return r.p("realName") + "/" + r.p("mobile") + "/" + r.p("qq") + "/" + r.p("address");
	}

	String exchange_gift(ApiServer.Req r) {
		User u = user(r.p("userId"));
		Gift g = gift(r.p("giftId"));
		if (u == null)
			return err(401, "请先登录");
		if (g == null)
			return err(404, "礼品不存在");
		if (u.Money < g.Money)
			return err(3, "金币不足，无法兑换");
		u.Money -= g.Money;
		Log l = log(exLogs, u, g.GiftId, 0);
		l.details = details(r);
		return o("Code", 0, "LogId", l.LogId, "RemainMoney", u.Money).toString();
	}

	String get_exchanged_list(ApiServer.Req r) {
		String uid = r.p("userId");
		List<Log> rows = new ArrayList<Log>();
		for (Log l : exLogs)
			if (uid == null || uid.equals(l.UserId))
				rows.add(l);
		return page(rows, l -> l.LogId, l -> o("CreateDate", l.time, "Money", l.Money, "LogId", num(l.LogId, 0),
				"UserId", num(l.UserId, 0), "GiftId", num(l.GiftId, 0), "GiftName", l.GiftName, "Status", l.Status), r, false);
	}

	/** One spin: costs spinCost coins; a weighted sector gives coins (Result 2), a gift (Result 3) or nothing (-1). */
	String lottery(ApiServer.Req r) {
		User u = user(r.p("userId"));
		int cost = cfg("spinCost");
		if (u == null)
			return err(401, "请先登录后再抽奖");
		if (u.Money < cost)
			return err(3, "金币不足，每次抽奖需要" + cost + "金币");
		u.Money -= cost;
		int total = 0;
		for (Sector s : sectors)
			total += s.w;
		int pick = rnd.nextInt(total);
		Sector s = sectors.get(0);
		for (Sector x : sectors)
			if ((pick -= x.w) < 0) {
				s = x;
				break;
			}
		String lotteryId = next();
		JsonObject o = o("LotteryId", lotteryId, "Position", s.Position, "Result", -1, "AwardMoney", 0);
		if (s.Money > 0) {
			u.Money += s.Money;
			o.addProperty("Result", 2);
			o.addProperty("AwardMoney", s.Money);
		} else if (s.GiftId != null) {
			log(winLogs, u, s.GiftId, -1).LotteryId = lotteryId;
			o.addProperty("Result", 3);
			o.add("Gift", giftJson(gift(String.valueOf(s.GiftId)), r));
		}
		o.addProperty("RemainMoney", u.Money);
		return o.toString();
	}

	String get_winning_log_list(ApiServer.Req r) {
		String uid = r.p("userId");
		List<Log> rows = new ArrayList<Log>();
		for (Log l : winLogs)
			if (uid == null || uid.equals(l.UserId))
				rows.add(l);
		return page(rows, l -> l.LogId, l -> o("LogId", l.LogId, "LotteryId", l.LotteryId, "UserId", l.UserId,
				"UserNick", user(l.UserId) != null ? user(l.UserId).UserNick : null, "GiftId", l.GiftId,
				"GiftName", l.GiftName, "Status", l.Status, "CreateDate", l.time), r, false);
	}

	/** A winner's delivery details: that spin's unclaimed gift goes from -1 to 0 (确认中). */
	String get_winning_log(ApiServer.Req r) {
		User u = user(r.p("userId"));
		if (u == null)
			return err(401, "请先登录");
		for (Log l : winLogs)
			if (l.LotteryId.equals(r.p("lotteryId")) && l.UserId.equals(u.UserId)) {
				if (l.Status != -1)
					return err(3, "该奖品已经领取过了");
				l.Status = 0;
				l.details = details(r);
				return o("Code", 0, "LogId", l.LogId).toString();
			}
		return err(404, "没有找到中奖记录");
	}

	/** The share page of an article (ArticleId as the last path part), else the home page. */
	String sharePage(String id, ApiServer.Req r) {
		Art a = art(id);
		if (a == null || a.IsAudit != 2)
			return "<html><head><meta charset=\"utf-8\"></head><body><h3>每日GIF爆笑</h3><img src=\""
					+ r.host + "share.jpg\"></body></html>";
		return "<html><head><meta charset=\"utf-8\"><title>" + a.Title + "</title></head><body><h3>" + a.Title
				+ "</h3><img src=\"" + url(r, a.gif) + "\"><p>" + a.Goods + "赞 " + comments(a) + "评论</p></body></html>";
	}
}
