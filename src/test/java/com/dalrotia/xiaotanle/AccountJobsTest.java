/*
 * Robolectric tests that drive MainActivity through login and logout, the own and another user's
 * homepage, the personal-info edit page, a submission and the start-up account work. They check
 * the app's views and stored login, and through api they also check what the local API replacement
 * now holds. Each test builds a fresh activity with start, reaches screens through menu and
 * openOwn, and lets the main looper run with waitFor or waitForToast until the replacement's
 * answers arrive. The helpers at the end find fragments, list rows and header views by id.
 */
package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.dalrotia.xiaotanle.adapter.mainListViewAdapater;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.fragment.ModifyInformationFragment;
import com.dalrotia.xiaotanle.fragment.PersonalHomepageFragment;
import com.dalrotia.xiaotanle.fragment.SubmissionFragment;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.view.MessageDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.slidinglayer.SlidingLayer;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** J13-J18: log in and out, the personal homepage, personal info, a submission, the start-up account work. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	@Test
	public void loginWithQqCreatesAndSavesTheUser() throws Exception {
		MainActivity main = start();
		// As a guest, action_refresh opens the sliding layer with the login panel.
		menu(main, R.id.action_refresh);
		assertTrue(layer(main).isOpened());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout_login_layout).getVisibility());
		// The layer closes right away. The login is only saved by the time the success toast
		// shows.
		main.findViewById(R.id.qq_id).performClick();
		assertFalse(layer(main).isOpened());
		waitForToast("登录成功");
		assertTrue(UserLogin.isLogin(main));
		UserLogin saved = UserLogin.getUserLogin(main);
		assertEquals("qq", saved.Platfrom);
		// the server keeps the new user under the sign-in's id
		JsonObject kept = api("get_user_info&platform=qq&userName=" + saved.UserName);
		assertEquals(saved.UserId, kept.get("UserId").getAsString());
		assertEquals(saved.UserNick, kept.get("UserNick").getAsString());
		// logged in, the same button opens the own homepage
		menu(main, R.id.action_refresh);
		assertTrue(top(main) instanceof PersonalHomepageFragment);
	}

	@Test
	public void aLoginWhoseServerCallFailsCanBeTriedAgain() throws Exception {
		MainActivity main = start();
		// With the replacement stopped, every API call fails, so the weibo login ends in the
		// failure toast.
		ApiServer.stop();
		try {
			menu(main, R.id.action_refresh);
			main.findViewById(R.id.weibo_id).performClick();
			waitForToast("登录失败");
			assertFalse(UserLogin.isLogin(main));
			// Pressing the icon again must reopen the login layer, not show the 正在登录中 toast. That
			// toast would mean the failed attempt still counts as running.
			menu(main, R.id.action_refresh);
			assertFalse(ShadowToast.showedToast("正在登录中"));
			assertTrue(layer(main).isOpened());
		} finally {
			// The finally block restarts the replacement on the configured port even when an
			// assertion above fails, so later tests still find it.
			ApiServer.start(new URL(System.getProperty("api.host", "http://127.0.0.1:8088/")).getPort());
		}
	}

	@Test
	public void logoutClearsTheLoginAndTablesAndGoesBackToMain() throws Exception {
		MainActivity main = start();
		login(main, "10001");
		// the login synced the user's favourites from the server
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// favoriteMap fills in asynchronously. Waiting for 5006 before logging out makes
				// the emptiness checked below meaningful.
				return MainActivity.favoriteMap.containsKey("5006");
			}
		});
		openOwn(main);
		// On the own homepage, action_delete only asks for confirmation. The positive button is
		// what logs out.
		menu(main, R.id.action_delete);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认退出登录么吗？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(UserLogin.isLogin(main));
		assertEquals("", UserLogin.getUserLogin(main).UserId);
		// A single back-stack entry is left, which is the return to the main screen.
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		// Both the favourite table, read through getFavoriteCount, and the static favoriteMap must
		// be empty.
		assertTrue(main.getinstance().getFavoriteCount(new HashMap<String, Boolean>()).isEmpty());
		assertTrue(MainActivity.favoriteMap.isEmpty());
		menu(main, R.id.action_refresh);
		assertTrue(layer(main).isOpened());
	}

	@Test
	public void ownHomepageShowsLiveCountsAndPagesItsTabs() throws Exception {
		MainActivity main = start();
		login(main, "10001");
		PersonalHomepageFragment own = openOwn(main);
		// Login 10001 is user 1001 on the replacement. The counts are compared with that user's
		// current record rather than with fixed numbers.
		JsonObject live = api("get_user_info&userId=1001");
		assertEquals("我的投稿", text(own, R.id.tougaoText));
		assertEquals(live.get("Comments").getAsString(), text(own, R.id.biaotiTextcount));
		assertEquals(live.get("Favorites").getAsString(), text(own, R.id.shoucangCount));
		// There are 11 posts: the first page of the 投稿 tab holds 10, and the scroll below fetches
		// the eleventh.
		assertEquals("11", text(own, R.id.tougaoTextCount));
		// Before any tab is pressed, the list shows BaoheAdapoter rows.
		assertTrue(rows(own) instanceof com.dalrotia.xiaotanle.adapter.BaoheAdapoter);
		// tab presses a header tab and waits for a first page of the given size: 4 titles, 2
		// favourites, 10 posts.
		mainListViewAdapater titles = tab(own, R.id.pers_biaoti, 4);
		assertEquals("1001", titles.getItem(0).UserId);
		assertNotNull(titles.getItem(0).CommentId);
		assertNotNull(tab(own, R.id.pers_shoucang, 2).getItem(1).FavoriteId);
		final mainListViewAdapater posts = tab(own, R.id.pers_tougao, 10);
		assertEquals("6002", posts.getItem(0).ArticleId);
		// scrolling to the end asks for the rows after the last one shown
		ListView lv = list(own);
		// A first position of 5 plus 6 visible rows makes 11, so the last row is on screen. The
		// idle scroll state follows, as a real fling would report it.
		own.onScroll(lv, 5, 6, 11);
		own.onScrollStateChanged(lv, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posts.getCount() == 11;
			}
		});
		// Index 10 is the first row of the second page.
		assertEquals("2001", posts.getItem(10).ArticleId);
	}

	@Test
	public void anotherUsersPageFromTheFeedAndAGuestAuthorHasNone() throws Exception {
		MainActivity main = start();
		ListView feed = feed(main);
		mainListViewAdapater cards = (mainListViewAdapater) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		// other is a card by user 1002, and guest is a card with no UserId. Both must be on the
		// first page, or getView below receives -1.
		int other = -1, guest = -1;
		for (int i = 0; i < cards.getCount(); i++) {
			if ("1002".equals(cards.getItem(i).UserId))
				other = i;
			if (cards.getItem(i).UserId == null)
				guest = i;
		}
		// A guest's avatar opens nothing and only shows a toast.
		cards.getView(guest, null, feed).findViewById(R.id.card_image_head).performClick();
		assertEquals("游客没有个人信息", ShadowToast.getTextOfLatestToast());
		cards.getView(other, null, feed).findViewById(R.id.card_image_head).performClick();
		idle();
		final PersonalHomepageFragment page = (PersonalHomepageFragment) top(main);
		// The page fills in asynchronously. It is ready when the list has 3 rows and the 投稿 count
		// reads 10.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(page).getAdapter() != null && rows(page).getCount() == 3 && "10".equals(text(page, R.id.tougaoTextCount));
			}
		});
		assertEquals("Ta的标题", text(page, R.id.biaotiText));
		assertEquals("段子手阿花", text(page, R.id.pers_title));
		// Another user's page hides the 宝盒 tab, and its rows belong to that user.
		assertEquals(View.GONE, header(page).findViewById(R.id.pers_baohe).getVisibility());
		assertEquals("1002", ((Acticle) rows(page).getItem(0)).UserId);
	}

	@Test
	public void editPersonalInfoRefusesAShortNickAndStoresTheNickAndAvatar() throws Exception {
		MainActivity main = start();
		// openEdit logs in as 10001, so the nick field starts with that user's stored nick.
		ModifyInformationFragment edit = openEdit(main);
		EditText nick = (EditText) edit.getView().findViewById(R.id.txtNick);
		assertEquals("笑星小王", nick.getText().toString());
		nick.setText("王");
		edit.getView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("用户昵称不能小于２个字", ShadowToast.getTextOfLatestToast());
		nick.setText("改名小王");
		// the cropped picture comes back from the crop screen
		edit.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		edit.getView().findViewById(R.id.btnSubmit).performClick();
		waitForToast("成功");
		assertEquals("改名小王", UserLogin.getUserLogin(main).UserNick);
		JsonObject live = api("get_user_info&userId=1001");
		assertEquals("改名小王", live.get("UserNick").getAsString());
		String icon = live.get("UserIcon").getAsString();
		// The avatar was uploaded: the new icon URL lies under files/up/ and the replacement
		// serves it with status 200.
		assertTrue(icon.contains("files/up/"));
		assertEquals(icon, UserLogin.getUserLogin(main).UserIcon);
		assertEquals(200, ((HttpURLConnection) new URL(icon).openConnection()).getResponseCode());
	}

	@Test
	public void personalInfoAnsweredAfterTheEditPageIsLeftIsStillSaved() throws Exception {
		MainActivity main = start();
		ModifyInformationFragment edit = openEdit(main);
		((EditText) edit.getView().findViewById(R.id.txtNick)).setText("改名小王");
		edit.getView().findViewById(R.id.btnSubmit).performClick();
		// The page is left before the answer arrives. The save must still reach the stored login.
		main.getSupportFragmentManager().popBackStackImmediate();// back at once, as the back key does
		waitForToast("成功");
		// The value is read straight from the login preferences file, so what was written to disk
		// is checked, not the in-memory UserLogin.
		assertEquals("改名小王", main.getSharedPreferences("login", 0).getString("UserNick", null));
	}

	@Test
	public void aSubmissionFromTheFeedShowsUnderTougaoAsInAudit() throws Exception {
		MainActivity main = start();
		login(main, "10001");
		// header(feed, id) finds the feed header that holds the submission row, then that row is
		// clicked.
		header(feed(main), R.id.submission_head_layout).findViewById(R.id.submission_head_layout).performClick();
		idle();
		SubmissionFragment sub = (SubmissionFragment) top(main);
		File gif = File.createTempFile("pick", ".gif");
		// A real GIF is copied to a temp file, so the Uri handed back points at readable image
		// data.
		Files.copy(new File("stubs/apiserver/files/placeholder.gif").toPath(), gif.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Request code 1001 with the file's Uri is delivered as the picker's answer.
		sub.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
		((EditText) sub.getView().findViewById(R.id.submission_edittext)).setText("我的第一个投稿");
		sub.getView().findViewById(R.id.submission_button).performClick();
		waitForToast("投稿成功，请等待审核");
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		PersonalHomepageFragment own = openOwn(main);
		// 12 is the seed's 11 posts plus this one. The new post is first in the tab and carries
		// IsAudit 1.
		assertEquals("12", text(own, R.id.tougaoTextCount));
		Acticle post = tab(own, R.id.pers_tougao, 10).getItem(0);
		assertEquals("我的第一个投稿", post.Title);
		assertEquals(Integer.valueOf(1), post.IsAudit);
	}

	@Test
	public void aBrowserPictureAsksAGuestToLogInFirstThenOpensTheSubmission() throws Exception {
		String pic = System.getProperty("api.host", "http://127.0.0.1:8088/") + "files/placeholder.gif";
		Intent shared = new Intent(Intent.ACTION_MAIN).putExtra("brower_url", pic);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
		// Half a second of looper time lets start-up react to brower_url. As a guest, it opens the
		// login layer instead of the submission.
		advance(500);
		assertTrue(layer(main).isOpened());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout_login_layout).getVisibility());
		login(main, "10001");
		// A second activity built from the same intent, now logged in, goes straight to
		// SubmissionFragment.
		main = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
		idle();
		assertTrue(top(main) instanceof SubmissionFragment);
	}

	@Test
	public void startUpPaysTheDaysBonusOnceRefreshesTheLoginAndPaysTheRatingOnce() throws Exception {
		MainActivity first = start();
		login(first, "10001");
		// 4 s of clock lets the delayed start-up work run, and that work shows the bonus in a
		// MessageDialog.
		advance(4000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bonusDialogs() == 1;
			}
		});
		Dialog bonus = null;
		// The last MessageDialog shown is kept as the bonus one.
		for (Dialog d : ShadowDialog.getShownDialogs())
			bonus = d instanceof MessageDialog ? d : bonus;
		assertEquals("今日登录获得5金币", ((TextView) bonus.findViewById(R.id.labMessage)).getText().toString());
		bonus.findViewById(R.id.btnOK).performClick();
		// the rating button on the own homepage
		PersonalHomepageFragment own = openOwn(first);
		// Row 0 of the own homepage's list holds the 宝盒 buttons, including the rating button.
		rows(own).getView(0, null, list(own)).findViewById(R.id.baohe_haoping).performClick();
		assertTrue(SharedPreferencesUtil.isGood(first));
		// the next start: the reward for rating at once, the refreshed login (200 + 5 + 20) and no second bonus
		final MainActivity next = start();
		assertTrue(SharedPreferencesUtil.isGoodSubmit(next));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// 225 is the seed's 200 coins, plus the 5-coin daily bonus, plus 20 for the
				// rating, as read back from the replacement.
				return api("get_user_info&userId=1001").get("Money").getAsInt() == 225;
			}
		});
		// Another 4 s lets the second start's delayed work refresh the saved login to the same
		// 225.
		advance(4000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "225".equals(UserLogin.getUserLogin(next).Money);
			}
		});
		// Across both starts there is still only one bonus dialog.
		assertEquals(1, bonusDialogs());
	}

	/**
	 * Counts every MessageDialog shown so far in this test, across all activities it built.
	 */
	static int bonusDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			n += d instanceof MessageDialog ? 1 : 0;
		return n;
	}

	// ---- helpers ----

	static MainActivity start() {
		// setup runs create, start and resume. idle then drains the main looper of work that is
		// already due.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	static void menu(MainActivity main, int id) {
		// The menu item carries only the id, which is all onOptionsItemSelected needs here. The
		// looper is drained afterwards.
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, id, 0, 0, null));
		idle();
	}

	/** Logs in as a user the server knows by name: the sign-in's answer handed to the app, which calls login. */
	static void login(MainActivity main, String uid) throws Exception {
		// The map has the shape of the sign-in's answer, and uid picks the user on the
		// replacement. ShadowToast.reset below clears the success toast so later waitForToast
		// calls don't match it.
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("screen_name", "nick");
		info.put("profile_image_url", "");
		main.LoginComple(info, SHARE_MEDIA.QZONE);
		waitForToast("登录成功");
		ShadowToast.reset();
	}

	/** Logs in as 10001 and opens the edit page from the own homepage, once get_user_info has refreshed the login. */
	static ModifyInformationFragment openEdit(MainActivity main) throws Exception {
		login(main, "10001");
		PersonalHomepageFragment own = openOwn(main);
		// before is captured so the wait below ends only when UserLogin.userLogin has been
		// replaced, meaning the get_user_info refresh has landed.
		final UserLogin before = UserLogin.getUserLogin(main);
		rows(own).getView(0, null, list(own)).findViewById(R.id.baohe_modifyid).performClick();
		idle();
		ModifyInformationFragment edit = (ModifyInformationFragment) top(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserLogin.userLogin != before;
			}
		});
		return edit;
	}

	static PersonalHomepageFragment openOwn(MainActivity main) throws Exception {
		menu(main, R.id.action_refresh);
		final PersonalHomepageFragment own = (PersonalHomepageFragment) top(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The 投稿 count reads 0 until the homepage's data arrives. A user with no posts
				// would make this wait time out.
				return !"0".equals(text(own, R.id.tougaoTextCount));
			}
		});
		return own;
	}

	/** Presses a tab; waits for its first page of the given size. */
	static mainListViewAdapater tab(final PersonalHomepageFragment page, int tab, final int size) throws Exception {
		header(page).findViewById(tab).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page).getCount() == size;
			}
		});
		return (mainListViewAdapater) rows(page);
	}

	static Fragment top(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
	}

	static SlidingLayer layer(MainActivity main) {
		return (SlidingLayer) main.findViewById(R.id.slidingLayer1);
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.ph_fragment_listview_id);
	}

	static ListAdapter rows(Fragment f) {
		// These lists carry header views, so the adapter is a HeaderViewListAdapter and the rows
		// sit in the wrapped adapter.
		return ((HeaderViewListAdapter) list(f).getAdapter()).getWrappedAdapter();
	}

	static View header(Fragment f) {
		return header(list(f), R.id.ph_fragment_head_id);
	}

	static String text(Fragment f, int id) {
		return ((TextView) header(f).findViewById(id)).getText().toString();
	}

	/** The list's header view that holds the given id. */
	static View header(ListView lv, int id) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		for (int i = 0; i < a.getHeadersCount(); i++) {
			// For header positions the adapter returns the header view itself, so passing a null
			// convertView is fine.
			View v = a.getView(i, null, lv);
			if (v.findViewById(id) != null)
				return v;
		}
		// The test fails when no header contains the id.
		throw new AssertionError("no header with " + id);
	}

	/** The main feed's list, once its first page is in. */
	static ListView feed(MainActivity main) throws Exception {
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.main_refresh_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least 10 cards means the first page has arrived.
				return lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() >= 10;
			}
		});
		return lv;
	}

	static String get(String query) throws Exception {
		// Calls the replacement's HTTP API directly, outside the app. The query is appended after
		// the fixed ?json=gender/ prefix.
		URL url = new URL(System.getProperty("api.host", "http://127.0.0.1:8088/") + "?json=gender/" + query);
		InputStream in = url.openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	static JsonObject api(String query) throws Exception {
		// Every answer read this way is a single JSON object.
		return JsonParser.parseString(get(query)).getAsJsonObject();
	}
}
