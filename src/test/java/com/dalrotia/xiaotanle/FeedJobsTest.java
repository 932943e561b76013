/*
 * Robolectric tests that drive MainActivity against the local ApiServer and check the home feed,
 * loading earlier days, the past-day jump, likes, favourites, shares, text comments and the
 * article detail screen. Each test builds the activity with start(), which polls until the feed
 * adapter holds at least ten rows. restart() tears the activity down and begins a new process, so
 * the next build has to read back what was stored. Helpers find views by scrolling a row to the
 * top with card(), and confirm what the server saw through api() and server(). Tests that need the
 * network gone stop ApiServer and bring it back with serverUp().
 */
package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.adapter.CommantsAdapter;
import com.dalrotia.xiaotanle.adapter.mainListViewAdapater;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.fragment.BaseFragment;
import com.dalrotia.xiaotanle.fragment.Compile_Fragment;
import com.dalrotia.xiaotanle.fragment.mainFragment;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.dalrotia.xiaotanle.util.HttpRequest2;
import com.dalrotia.xiaotanle.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.slidinglayer.SlidingLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** J2 home feed, J3 穿越, J5 like, J6 favourite, J7 share, J8 text comment, J11 article detail; likes, favourites, shares and comments kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppTestSupport {
	/**
	 * The article ids today's first page must show, in row order; tests compare rows against it by
	 * index.
	 */
	static final String[] TODAY = { "5001", "5002", "5003", "5004", "5005", "5006", "5007", "5008", "5009", "5010" };
	/**
	 * Both fields are reassigned on every build, and every helper reads main, so helpers always
	 * act on the latest activity.
	 */
	ActivityController<MainActivity> app;
	MainActivity main;

	// ---- J2 home feed

	@Test
	public void firstStartFillsSqliteAndLaterStartsReadItThenRefresh() throws Exception {
		// Approving 6001 puts eleven articles on today, and the loop below proves 6001 is not
		// among the ten rows shown.
		audit("6001", 2);// 11 articles today: a page holds the newest 10
		start();
		assertEquals(10, feed().getCount());
		for (int i = 0; i < TODAY.length; i++)
			assertEquals(TODAY[i], feed().getItem(i).ArticleId);
		assertEquals("猫主子威武，笑到停不下来", text(card(0), R.id.card_title));
		assertEquals(10, main.getinstance().getCount());
		// The path is taken while main is still live, because restart() destroys this activity.
		String db = main.getDatabasePath("Zbxiaotanle.db").getPath();
		restart();
		// openFiles counts the /proc/self/fd links that resolve to this path, so zero means no
		// descriptor on the database is left open.
		assertEquals(0, openFiles(db));// the activity closed its database
		// The server now holds a new caption for 5003, but it is stopped before the next build, so
		// row 2 must still show the old caption read from the database.
		api("post_comment&articleId=5003&userId=1002&comment=" + URLEncoder.encode("刹车片都冒烟了哈", "UTF-8"));
		ApiServer.stop();
		main = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
		waitFor(() -> feed() != null);
		assertEquals(10, feed().getCount());
		assertEquals("司机师傅心态好稳", text(card(2), R.id.card_title));
		restart();
		// With the server back, the same start must replace row 2 with the posted comment and show
		// the raised edit count.
		serverUp();
		main = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
		waitFor(() -> feed() != null && "刹车片都冒烟了哈".equals(feed().getItem(2).Title));
		assertEquals("2次编辑", text(card(2), R.id.card_commant_count));
		// A pull with nothing new must leave the page at ten rows.
		pullDown();
		waitFor(() -> !pull().isRefreshing());
		assertEquals(10, feed().getCount());
	}

	@Test
	public void pullRefreshesAndTheEndLoadsEarlierDaysUnderTheirDate() throws Exception {
		start();
		// The comment becomes 5002's caption on the server, and the pull must bring it to row 1.
		api("post_comment&articleId=5002&userId=1001&comment=" + URLEncoder.encode("大妈的舞步我学会了", "UTF-8"));
		pullDown();
		waitFor(() -> "大妈的舞步我学会了".equals(text(card(1), R.id.card_title)));
		assertFalse(pull().isRefreshing());
		card(9);
		// Putting row 9 at the top and reporting an idle scroll asks for the previous day; 16 rows
		// means ten from today plus six from yesterday.
		fragment().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> feed().getCount() == 16);
		long yesterday = feed().getItem(10).Pubtime;
		// Yesterday is now minus 86400000 ms, one day, cut to its date by Util.parseDateYHD and
		// compared with the row's Pubtime.
		assertEquals(Util.parseDateYHD(System.currentTimeMillis() - 86400000L), (Long) yesterday);
		assertEquals("4001", feed().getItem(10).ArticleId);
		assertEquals(16, main.getinstance().getCount());
		// The flipper's current child shows a heading for the day of the top row, so it changes
		// once row 10 is scrolled up.
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.main_viewflipper);
		assertEquals("最新笑料", ((TextView) flipper.getCurrentView()).getText());
		card(10);
		assertEquals(Util.paresDateString(yesterday) + " 的笑料", ((TextView) flipper.getCurrentView()).getText());
	}

	@Test
	public void anEarlierDayReadBackFromSqliteShowsThePostersLevels() throws Exception {
		start();
		card(9);
		fragment().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> feed().getCount() == 16);
		restart();
		// With the server stopped, the sixteen rows can only come from the database, which the
		// earlier run filled.
		ApiServer.stop();// yesterday now comes from the database alone
		main = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
		waitFor(() -> feed() != null);
		card(9);
		fragment().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> feed().getCount() == 16);
		// Expected badge for rows 10 to 15; 0 means no badge, as level() returns 0 when the name
		// has no right-hand drawable.
		int[] levels = { R.drawable.icon_lv1, 0, R.drawable.icon_lv1, R.drawable.icon_lv2, R.drawable.icon_lv3, R.drawable.icon_lv1 };
		for (int i = 0; i < levels.length; i++)
			assertEquals(feed().getItem(10 + i).ArticleId, levels[i], level(card(10 + i)));
	}

	@Test
	public void aPullFetchingFewerThanTenRowsShowsThemFromTheUiThreadAndTheEndLoadsTheDayBefore() throws Exception {
		start();
		// Withdrawing seven of today's ten articles leaves 5001 to 5003 for the pull to fetch.
		for (String id : new String[] { "5004", "5005", "5006", "5007", "5008", "5009", "5010" })
			audit(id, 1);
		pullDown();
		// The fragment's field named handler is read so the loop can see when the pull's result
		// has been posted to it as message 0.
		Handler ui = (Handler) CoinJobsTest.field(mainFragment.class, fragment(), "handler");
		// Polls every 20 ms with a 30 s limit until message 0 is queued.
		for (long end = System.currentTimeMillis() + 30000; !ui.hasMessages(0); Thread.sleep(20))
			assertTrue("the pull's runner ends", System.currentTimeMillis() < end);
		// its answer waits for the UI thread: until then the list view and its rows agree
		assertEquals(list().getCount(), list().getAdapter().getCount());
		waitFor(() -> !pull().isRefreshing());
		// Three rows remain after the pull, 5001 to 5003.
		assertEquals(3, feed().getCount());
		assertEquals("5003", feed().getItem(2).ArticleId);
		card(2);
		fragment().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Scrolling to the last of the three loads the day before: 3 plus 6 rows gives 9, with
		// 4001 right after 5003.
		waitFor(() -> feed().getCount() == 9);
		assertEquals("4001", feed().getItem(3).ArticleId);
	}

	@Test
	public void noFeedSaysTheNetworkIsWeak() throws Exception {
		// The server is stopped before the activity is built, so no first page can load.
		ApiServer.stop();
		main = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
		waitForToast("网络不给力");
		// feed() stays null because the list never received its header-wrapped adapter.
		assertNull(feed());
	}

	/** J24's 记住浏览位置: a later start opens the feed at the row the user had at the top. */
	@Test
	public void aRememberedPositionIsWhereTheFeedReopens() throws Exception {
		start();
		// Selecting the home item and then more_toggle in the fragment's view turns the remembered
		// position on before the first restart.
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, null));
		idle();
		click(fragment().getView().findViewById(R.id.more_toggle));
		restart();
		start();
		card(9);
		fragment().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> feed().getCount() == 16);
		card(3);
		// The first visible position is read after row 3 is scrolled up among sixteen loaded rows,
		// and the next start must reopen at the same position.
		int first = list().getFirstVisiblePosition();
		restart();
		start();
		assertEquals(first, list().getFirstVisiblePosition());
	}

	// ---- J3 穿越

	@Test
	public void chuanyueLoadsAPastDayAndZuixinComesBack() throws Exception {
		start();
		click(main.findViewById(R.id.main_chuanyue));
		// The button's label changes to cancel while the past-day jump is in progress.
		assertEquals("取消", ((TextView) main.findViewById(R.id.main_chuanyue)).getText());
		// 700 ms of clock is advanced before the time layout is tapped.
		advance(700);
		click(main.findViewById(R.id.chuanyue_layout_time));
		waitForToast("穿越成功");
		assertEquals(6, feed().getCount());
		long day = feed().getItem(0).Pubtime;
		// All six rows share one Pubtime, earlier than today's date.
		assertTrue(day < Util.parseDateYHD(System.currentTimeMillis()));
		for (int i = 0; i < 6; i++)
			assertEquals((Long) day, feed().getItem(i).Pubtime);
		// After a further 1100 ms the jump panel is gone.
		advance(1100);
		assertEquals(View.GONE, main.findViewById(R.id.chuanyueid).getVisibility());
		click(main.findViewById(R.id.main_zuixin));
		// The latest button must bring back today's ten rows, starting with 5001.
		waitFor(() -> feed().getCount() == 10 && "5001".equals(feed().getItem(0).ArticleId));
	}

	@Test
	public void failedChuanyueAsksToTryAgain() throws Exception {
		start();
		click(main.findViewById(R.id.main_chuanyue));
		advance(700);
		// The server stops only after the jump started, so the fetch of the past day fails while
		// the feed keeps today's rows.
		ApiServer.stop();
		click(main.findViewById(R.id.chuanyue_layout_time));
		waitForToast("穿越失败，重新穿越");
		assertEquals("5001", feed().getItem(0).ArticleId);
		// A second tap with the server up must succeed.
		serverUp();
		click(main.findViewById(R.id.chuanyue_layout_time));
		waitForToast("穿越成功");
	}

	@Test
	public void leavingDuringChuanyueStopsTheShuffle() throws Exception {
		start();
		click(main.findViewById(R.id.main_chuanyue));
		advance(700);
		// The date views are held from before the restart, so their text can still be read after
		// the activity is destroyed.
		TextView month = (TextView) main.findViewById(R.id.main_month), day = (TextView) main.findViewById(R.id.main_day);
		restart();
		String shown = month.getText() + "-" + day.getText();
		// Advancing 1000 ms after leaving must not change the shown month and day.
		advance(1000);
		assertEquals(shown, month.getText() + "-" + day.getText());
	}

	@Test
	public void leavingWhileTheFeedOrAPastDayLoadsIgnoresTheAnswer() throws Exception {
		// Only create runs here, so the rest of the lifecycle, which starts the first page load,
		// runs inside leaveDuring.
		main = (app = Robolectric.buildActivity(MainActivity.class).create()).get();
		leaveDuring(() -> app.start().postCreate(null).resume().visible());// the first page
		start();
		click(main.findViewById(R.id.main_chuanyue));
		advance(700);
		// The same check is made for the load a past-day jump starts.
		leaveDuring(() -> main.findViewById(R.id.chuanyue_layout_time).performClick());// a past day
	}

	// ---- J5 like

	@Test
	public void likeCountsOnceAndIsSavedInGoods() throws Exception {
		start();
		View zan = card(0).findViewById(R.id.card_zan_id);
		click(zan);
		// The toast reports the like count, and the button shows 33 and turns unclickable.
		waitForToast("成功了，你是第33个点赞的笑友");
		assertEquals("33", ((TextView) zan).getText().toString());
		assertFalse(zan.isClickable());
		// The like is recorded under the article id in the map getFavoriteGoodsCount returns.
		assertTrue(main.getinstance().getFavoriteGoodsCount(new HashMap<String, Boolean>()).containsKey("5001"));
		waitFor(() -> "33".equals(server("5001").Goods));
		// Rebinding the rows must keep the button unclickable, so the state comes from the stored
		// like, not only from the old view.
		feed().notifyDataSetChanged();
		assertFalse(card(0).findViewById(R.id.card_zan_id).isClickable());
	}

	@Test
	public void likeByAUserShowsTheCoinsWon() throws Exception {
		start();
		login();
		final List<String> coins = new ArrayList<String>();
		((ViewGroup) main.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				if (child.findViewById(R.id.labMoney) != null)
					coins.add(text(child, R.id.labMoney));
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		click(card(1).findViewById(R.id.card_zan_id));
		waitFor(() -> coins.size() == 1);
		// Exactly one popup, showing +1.
		assertEquals("+1", coins.get(0));
	}

	// ---- J6 favourite

	@Test
	public void guestFavouriteIsSentToLogIn() throws Exception {
		start();
		click(card(0).findViewById(R.id.card_zan_favorite));
		waitForToast("请登录");
		// A guest favourite opens the login layer and stores nothing.
		assertTrue(((SlidingLayer) main.findViewById(R.id.slidingLayer1)).isOpened());
		assertTrue(main.getinstance().getFavoriteCount(new HashMap<String, Boolean>()).isEmpty());
	}

	@Test
	public void favouriteThenUnfavourite() throws Exception {
		start();
		String uid = login();
		View fav = card(0).findViewById(R.id.card_zan_favorite);
		click(fav);
		waitForToast("收藏成功");
		// The card's left compound drawable tells the favourite state by resource id.
		assertEquals(R.drawable.zb_shoucang_card_true, drawable(fav));
		assertTrue(main.getinstance().getFavoriteCount(new HashMap<String, Boolean>()).containsKey("5001"));
		// The server's favourite list for this user must come to hold 5001, and then lose it after
		// the second tap.
		waitFor(() -> api("get_favorite_list&pageSize=10&userId=" + uid).contains("\"ArticleId\":\"5001\""));
		click(fav);
		waitForToast("取消成功");
		assertEquals(R.drawable.zb_shoucang_card, drawable(fav));
		assertTrue(main.getinstance().getFavoriteCount(new HashMap<String, Boolean>()).isEmpty());
		waitFor(() -> !api("get_favorite_list&pageSize=10&userId=" + uid).contains("5001"));
	}

	// ---- J7 share

	@Test
	public void shareRaisesTheShareCount() throws Exception {
		start();
		View share = card(2).findViewById(R.id.card_share_layout);
		// The count rises from 1 to 2 at once, before the server is checked.
		assertEquals("1", ((TextView) share).getText().toString());
		click(share);
		assertEquals("2", ((TextView) share).getText().toString());
		waitFor(() -> "2".equals(server("5003").Shares));
	}

	// ---- J8 text comment

	@Test
	public void commentReplacesTheCaptionAndCount() throws Exception {
		start();
		View card = openEditor(0);
		// openEditor has advanced 600 ms, so the comment box is showing.
		assertEquals(View.VISIBLE, card.findViewById(R.id.card_edit_layout).getVisibility());
		send(card, "这只猫太会打了");
		assertEquals("这只猫太会打了", text(card, R.id.card_title));
		// The comment replaces the caption, the edit count becomes 3, and the guest name is shown.
		assertEquals("3次编辑", text(card, R.id.card_commant_count));
		assertEquals("爆笑友", text(card, R.id.card_head_name));
		assertEquals(View.GONE, card.findViewById(R.id.card_edit_layout).getVisibility());
		waitFor(() -> "这只猫太会打了".equals(server("5001").Title) && "3".equals(server("5001").Comments));
		String time = text(card, R.id.card_head_time);
		feed().notifyDataSetChanged();
		// Rebinding must keep the head time the comment set.
		assertEquals(time, text(card(0), R.id.card_head_time));
	}

	@Test
	public void commentChecksLengthAndRepeatsAndAGuestCommentsOnce() throws Exception {
		start();
		View card = openEditor(1);
		// Five characters split by spaces fail the length check.
		send(card, "哈 哈 好 的");
		waitForToast("亲，请发一些多于５个字的好玩评论呗");
		send(card, "哈哈哈哈笑死");
		// A repeat-heavy comment is refused, and the server count stays 1.
		waitForToast("亲，不要发这种重复字过多的评论");
		assertEquals("1", server("5002").Comments);
		send(card, "大妈跳得真带劲");
		waitFor(() -> "2".equals(server("5002").Comments));
		// After one accepted guest comment, tapping the brush again opens the login layer instead.
		click(card(1).findViewById(R.id.card_brush));
		assertTrue(((SlidingLayer) main.findViewById(R.id.slidingLayer1)).isOpened());
	}

	// ---- J11 article detail

	@Test
	public void detailShowsTheCommentsAndTheNextPageByStartId() throws Exception {
		// Twelve comments are posted to 5004 before start, so the feed shows the twelfth as its
		// caption.
		for (int i = 1; i <= 12; i++)
			api("post_comment&articleId=5004&userId=1003&comment=" + URLEncoder.encode("第" + i + "楼来看雪", "UTF-8"));
		start();
		click(card(3).findViewById(R.id.card_title));
		idle();
		final Compile_Fragment detail = (Compile_Fragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
		final ListView comments = (ListView) detail.getView().findViewById(R.id.Comlile_listview);
		assertEquals("第12楼来看雪", text(comments, R.id.card_title));
		// The total counts the twelve new comments and the one already there, 13.
		assertEquals("   总刷刷次数(13)", text(comments, R.id.compile_adapter_head_text_count));
		click(comments.findViewById(R.id.card_zan_id));
		waitForToast("成功了，你是第28个点赞的笑友");
		// The first page of comments holds ten rows, newest first.
		waitFor(() -> rows(comments).getCount() == 10);
		assertEquals("第12楼来看雪", text(rows(comments).getView(0, null, comments), R.id.commants_content));
		assertEquals("路过的猫", text(rows(comments).getView(0, null, comments), R.id.commants_head_name));
		comments.setSelection(comments.getCount() - 1);
		idle();
		// Reaching the end of the comment list and going idle fetches the next page, bringing the
		// rows to 13; row 9 is the third posted and row 12 is the comment that was there before.
		detail.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(comments).getCount() == 13);
		assertEquals("第3楼来看雪", text(rows(comments).getView(9, null, comments), R.id.commants_content));
		assertEquals("南方孩子表示羡慕", text(rows(comments).getView(12, null, comments), R.id.commants_content));
	}

	@Test
	public void guestCommentInTheDetailHeaderIsDatedNow() throws Exception {
		start();
		click(card(2).findViewById(R.id.card_zan_item_aticle));
		// The header lives inside the comment list, so findViewById on the list reaches the
		// header's views.
		View header = ((Compile_Fragment) fragment()).getView().findViewById(R.id.Comlile_listview);
		click(header.findViewById(R.id.card_brush));
		advance(600);
		// The time is read before and after sending, so the check passes when the minute changes
		// in between.
		long before = System.currentTimeMillis();
		send(header, "司机这脚刹车真稳");
		String time = text(header, R.id.card_head_time);
		assertTrue(time.equals("更新于" + Util.paresDateStringCard(before))
				|| time.equals("更新于" + Util.paresDateStringCard(System.currentTimeMillis())));
		assertEquals("司机这脚刹车真稳", text(header, R.id.card_title));
		assertEquals("2次编辑", text(header, R.id.card_commant_count));
		waitFor(() -> "司机这脚刹车真稳".equals(server("5003").Title));
	}

	@Test
	public void aGuestsArticleShowsInTheFeedAndOpensItsDetail() throws Exception {
		start();
		// An empty UserId marks a guest author.
		feed().getItem(2).UserId = "";// a guest author, as the guest checks read it
		feed().notifyDataSetChanged();
		View card = card(2);
		// A guest author's card has no badge, so level() gives 0.
		assertEquals(0, level(card));
		click(card.findViewById(R.id.card_title));
		View header = ((Compile_Fragment) fragment()).getView().findViewById(R.id.Comlile_listview);
		assertEquals(feed().getItem(2).Title, text(header, R.id.card_title));
	}

	@Test
	public void aUsersCommentInTheDetailHeaderShowsTheirLevel() throws Exception {
		start();
		login();
		click(card(2).findViewById(R.id.card_zan_item_aticle));
		View header = ((Compile_Fragment) fragment()).getView().findViewById(R.id.Comlile_listview);
		// The header first shows the article author's level two badge.
		assertEquals(R.drawable.icon_lv2, level(header));
		click(header.findViewById(R.id.card_brush));
		advance(600);
		send(header, "司机这脚刹车真稳");
		assertEquals(UserLogin.getUserLogin(main).UserNick, text(header, R.id.card_head_name));
		// After a logged-in comment, the header shows this user's nick and a level one badge.
		assertEquals(R.drawable.icon_lv1, level(header));
	}

	// ---- what a user did is shown again after a restart

	@Test
	public void likeFavouriteShareAndCommentAreThereAfterARestart() throws Exception {
		start();
		login();
		final String nick = UserLogin.getUserLogin(main).UserNick;
		click(card(0).findViewById(R.id.card_zan_id));
		click(card(0).findViewById(R.id.card_zan_favorite));
		click(card(0).findViewById(R.id.card_share_layout));
		send(openEditor(0), "猫主子出手太快了");
		// The title and a share count of 6 on the server show that all four actions have reached
		// it before restart.
		waitFor(() -> "猫主子出手太快了".equals(server("5001").Title) && "6".equals(server("5001").Shares));
		restart();
		main = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
		waitFor(() -> feed() != null && "猫主子出手太快了".equals(feed().getItem(0).Title));
		View card = card(0);
		assertEquals("猫主子出手太快了", text(card, R.id.card_title));
		assertEquals(nick, text(card, R.id.card_head_name));
		assertEquals("3次编辑", text(card, R.id.card_commant_count));
		// After a restart with the server up, the card shows the like count, the share count, both
		// filled drawables and an unclickable like button.
		assertEquals("33", text(card, R.id.card_zan_id));
		assertEquals("6", text(card, R.id.card_share_layout));
		assertEquals(R.drawable.zb_zan_card_true, drawable(card.findViewById(R.id.card_zan_id)));
		assertFalse(card.findViewById(R.id.card_zan_id).isClickable());
		assertEquals(R.drawable.zb_shoucang_card_true, drawable(card.findViewById(R.id.card_zan_favorite)));
	}

	// ---- helpers

	void start() throws Exception {
		main = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
		// Ten rows is a full first page; tests that load fewer build the activity themselves.
		waitFor(() -> feed() != null && feed().getCount() >= 10);
	}

	/** The app goes away and a new process will start it again (its files stay). */
	void restart() {
		// The full lifecycle down to destroy runs before newProcess, so the activity can release
		// what it holds first.
		app.pause().stop().destroy();
		idle();
		newProcess();
	}

	/** Logs in with QQ through the login panel; answers the new UserId. */
	String login() throws Exception {
		main.OpenLogin();
		click(main.findViewById(R.id.qq_id));
		waitForToast("登录成功");
		// The new id is read back from UserLogin, so callers can query the server with it.
		return UserLogin.getUserLogin(main).UserId;
	}

	/** Leaves the feed while the load the step starts waits on the database, then lets the load answer. */
	void leaveDuring(Runnable step) throws Exception {
		AsyncTask<?, ?, ?> load;
		// The step runs and the activity is destroyed while this thread holds the monitor of the
		// object getinstance() returns, so a load that locks the same object can only go on after
		// the activity is gone.
		synchronized (main.getinstance()) {
			step.run();
			// The task is read from the fragment's acticleTask field while the fragment is still
			// attached.
			load = (AsyncTask<?, ?, ?>) CoinJobsTest.field(BaseFragment.class, fragment(), "acticleTask");
			app.pause().stop().destroy();
		}
		// The test passes only if the held task still reaches FINISHED once it can answer.
		waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** An editor approves (2) or withdraws (1) an article on the API replacement. */
	static void audit(String id, int state) throws Exception {
		Object backend = CoinJobsTest.backend();
		// Walks the backend's list named arts and sets IsAudit on every entry whose ArticleId
		// matches.
		for (Object a : (List<?>) CoinJobsTest.field(backend.getClass(), backend, "arts"))
			if (id.equals(CoinJobsTest.field(a.getClass(), a, "ArticleId")))
				CoinJobsTest.setInt(a, "IsAudit", state);
	}

	/** How many times this process has the file open (Linux lists them under /proc/self/fd). */
	static int openFiles(String path) throws Exception {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				// Each descriptor is a symbolic link to the opened file, so matching its target
				// against the path counts one open handle.
				n += Files.readSymbolicLink(fd.toPath()).toString().equals(path) ? 1 : 0;
			} catch (IOException e) {
				// closed while listed
			}
		return n;
	}

	static void serverUp() throws Exception {
		// The port comes from the host URL the app uses, so the app reaches the restarted server.
		ApiServer.start(new URL(UILApplication.getWebServerHost()).getPort());
	}

	/** A finger drags the top of the feed down and lets go. */
	void pullDown() {
		list().setSelection(0);
		idle();
		// All events share one timestamp, t.
		long t = SystemClock.uptimeMillis();
		// Twenty-one events: a DOWN at y 10 and MOVEs every 30 px to 610, a 600 px drag before the
		// UP.
		for (int y = 10; y <= 610; y += 30)
			pull().dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		pull().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	ListView list() {
		return pull().getRefreshableView();
	}

	PullToRefreshListView pull() {
		return (PullToRefreshListView) main.findViewById(R.id.main_refresh_list);
	}

	BaseFragment fragment() {
		return (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
	}

	mainListViewAdapater feed() {
		// Returns null until the list holds a header-wrapped adapter, which is how tests tell that
		// the feed has loaded.
		return list().getAdapter() instanceof HeaderViewListAdapter
				? (mainListViewAdapater) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter() : null;
	}

	static CommantsAdapter rows(ListView l) {
		// When the comment list has no wrapped CommantsAdapter yet, a new one built with null
		// arguments is returned, so callers never receive null while they poll.
		return l.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() instanceof CommantsAdapter
				? (CommantsAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() : new CommantsAdapter(null, null, null, null, null);
	}

	/** The card of feed row pos, scrolled to the top of the list. */
	View card(int pos) {
		ListView l = list();
		// Header views come before the rows, so the selection adds their count.
		l.setSelection(pos + l.getHeaderViewsCount());
		idle();
		// The child index subtracts the first visible position, since the selection may not land
		// exactly at the top near the list's end; for example row 9 with one header and first
		// visible 10 gives child 0.
		return l.getChildAt(pos + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	/** Taps the brush of a card and waits for its comment box. */
	View openEditor(int pos) {
		View card = card(pos);
		click(card.findViewById(R.id.card_brush));
		// 600 ms is advanced so the comment box is showing before it is returned.
		advance(600);
		return card;
	}

	static void send(View card, String words) {
		((EditText) card.findViewById(R.id.image_edittext)).setText(words);
		click(card.findViewById(R.id.card_button_commant));
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static int drawable(View v) {
		// Index 0 is the left compound drawable; its resource id is read through Robolectric's
		// shadow.
		return shadowOf(((TextView) v).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/** The level badge beside a card's name. */
	static int level(View card) {
		Drawable badge = ((TextView) card.findViewById(R.id.card_head_name)).getCompoundDrawables()[2];
		// Index 2 is the right compound drawable, where the badge sits.
		return badge == null ? 0 : shadowOf(badge).getCreatedFromResId();
	}

	static String api(String call) throws Exception {
		// Every call is appended to the host after ?json=gender/.
		return HttpRequest2.Get(UILApplication.getWebServerHost() + "?json=gender/" + call);
	}

	/** Today's article as the API replacement has it now. */
	static Acticle server(String id) throws Exception {
		// Fetches today's list with IsRecord=true and returns the matching article, or null when
		// the id is absent.
		for (Acticle a : GsonPrase.GsonActicle(api("category_article_list&IsRecord=true")).result)
			if (a.ArticleId.equals(id))
				return a;
		return null;
	}
}
