/*
 * Robolectric tests for the coin screens reached from the own homepage's 宝盒 buttons and the gift
 * menu: the lottery wheel, gift exchange, the claim form, the gift records and daily tasks. Each
 * test logs in as 10001 through login, opens a screen with box or records, and checks views and
 * the saved login against the replacement. The replacement is steered by reflection. wheelStopsAt
 * zeroes every other sector's w, and holding the backend lock keeps it from answering, so states
 * in the middle of a request can be checked.
 */
package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.dalrotia.xiaotanle.Task.FavoriteTask;
import com.dalrotia.xiaotanle.Task.LotteryTask;
import com.dalrotia.xiaotanle.enty.Lottery;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.ui.FwardInformationAcivity;
import com.dalrotia.xiaotanle.ui.GiftLogActivity;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.dalrotia.xiaotanle.view.ConfirmDialog;
import com.dalrotia.xiaotanle.view.MessageDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** J19 lottery wheel, J20 gift exchange, J21 the claim form, J22 gift records, J23 daily tasks. Seed user 10001 (qq) has 200 coins. */
@RunWith(RobolectricTestRunner.class)
public class CoinJobsTest extends AppTestSupport {

	@Test
	public void aWheelGiftIsClaimedThroughTheFormAndListedAmongTheWinners() throws Exception {
		wheelStopsAt(3);// 手机支架
		MainActivity main = login("10001");
		final View glod = box(main, R.id.baohe_goldId);
		assertEquals("200", text(glod, R.id.glod_money));
		// The winners count fills in later, so the test waits for it before reading 7.
		waitFor(() -> text(glod, R.id.glod_panzi_count).length() > 0);
		assertEquals("7", text(glod, R.id.glod_panzi_count));
		glod.findViewById(R.id.glod_panzi_button).performClick();
		// The 10-coin cost shows at once: 200 − 10 = 190, before the wheel stops.
		assertEquals("190", text(glod, R.id.glod_money));
		Dialog won = dialog(ConfirmDialog.class);
		assertEquals("恭喜你抽中了手机支架请确定领取", text(won.getWindow().getDecorView(), R.id.labMessage));
		won.findViewById(R.id.btnOK).performClick();
		// Winning a gift rather than coins leaves the balance at 190.
		assertEquals("190", text(glod, R.id.glod_money));
		FwardInformationAcivity form = next(main, FwardInformationAcivity.class).get();
		assertEquals("手机支架", text(form, R.id.labGiftName));
		assertEquals("王小明", text(form, R.id.txtRealName));// from the saved login
		form.findViewById(R.id.btnSubmit).performClick();
		// The form finishes once the replacement accepts the claim.
		waitFor(form::isFinishing);
		// the winners ticker asks again after 10 s: one more win, the newest first
		advance(10000);
		// The count rises from 7 to 8 with this win.
		waitFor(() -> text(glod, R.id.glod_panzi_count).equals("8"));
		assertTrue(pageText(glod).startsWith("笑星小王抽中了手机支架"));
		ListView wins = records(main, 0);
		// Position 0 is the pull header, so row 1 is the newest win.
		assertEquals("手机支架 确认中", row(wins, 1));
		assertEquals("Q币5个 为领取", row(wins, 2));
	}

	@Test
	public void leavingTheGoldPageStopsItsWheel() throws Exception {
		MainActivity main = login("10001");
		ViewPager pager = (ViewPager) box(main, R.id.baohe_goldId).findViewById(R.id.viewPager1);
		// instantiateItem returns the pager's existing page-0 fragment, the wheel.
		Fragment wheel = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
		assertTrue(wheel.isResumed());// its winners ticker runs
		main.getSupportFragmentManager().popBackStackImmediate();// back, as the back key does
		assertFalse(wheel.isResumed());
	}

	@Test
	public void coinsWonOnTheWheelAreCreditedWhenTheDialogCloses() throws Exception {
		wheelStopsAt(8);// 50 coins
		MainActivity main = login("10001");
		View glod = box(main, R.id.baohe_goldId);
		glod.findViewById(R.id.glod_panzi_button).performClick();
		Dialog won = dialog(MessageDialog.class);
		assertEquals("恭喜你获得50金币", text(won.getWindow().getDecorView(), R.id.labMessage));
		won.findViewById(R.id.btnOK).performClick();
		// 240 is 200 − 10 for the spin + 50 won. Both the view and the saved login change only on
		// OK.
		assertEquals("240", text(glod, R.id.glod_money));
		assertEquals("240", UserLogin.getUserLogin(main).Money);
	}

	@Test
	public void theLastTenCoinsBuyASpinAndTheNextIsRefused() throws Exception {
		wheelStopsAt(1);// nothing won
		// The balance is seeded through the API: 200 − 150 for the gift − 4 × 10 for spins leaves
		// 10.
		FeedJobsTest.api("exchange_gift&userId=1001&giftId=1&money=150");
		for (int i = 0; i < 4; i++)
			FeedJobsTest.api("lottery&userId=1001");// 10 coins left
		MainActivity main = login("10001");
		final View glod = box(main, R.id.baohe_goldId);
		assertEquals("10", text(glod, R.id.glod_money));
		glod.findViewById(R.id.glod_panzi_button).performClick();
		assertEquals("0", text(glod, R.id.glod_money));
		// Advances 500 ms of looper time and presses again, until the not-enough-coins toast
		// appears.
		waitFor(() -> {
			advance(500);// the wheel turns, then takes a spin again
			glod.findViewById(R.id.glod_panzi_button).performClick();
			return ShadowToast.showedToast("金币不足，每次抽奖需要10金币");
		});
		assertEquals("0", text(glod, R.id.glod_money));
	}

	@Test
	public void aGiftIsExchangedForCoinsAndTheBalanceDrops() throws Exception {
		MainActivity main = login("10001");
		final View gifts = box(main, R.id.baohe_gift);
		assertTrue(((RadioButton) gifts.findViewById(R.id.glod_gift)).isChecked());// opened on the gift page
		waitFor(() -> grid(gifts).getAdapter() != null);
		// The replacement's catalogue holds 6 gifts.
		assertEquals(6, grid(gifts).getAdapter().getCount());
		click(grid(gifts), 0);// 手机支架, 150
		Dialog ask = dialog(ConfirmDialog.class);
		assertEquals("是否兑换价值150金币的手机支架请确认", text(ask.getWindow().getDecorView(), R.id.labMessage));
		ask.findViewById(R.id.btnOK).performClick();
		FwardInformationAcivity form = next(main, FwardInformationAcivity.class).get();
		((TextView) form.findViewById(R.id.txtAddress)).setText("上海市 浦东新区 1号");
		form.findViewById(R.id.btnSubmit).performClick();
		waitFor(form::isFinishing);
		waitForToast("提交成功");
		// Cycling the main activity through pause, stop, restart and resume is the return from the
		// form. After it, the balance reads 200 − 150 = 50.
		app.pause().stop().restart().resume();// back from the form
		assertEquals("50", text(gifts, R.id.glod_money));
		assertEquals("50", main.getSharedPreferences("login", 0).getString("Money", null));// the saved login
		click(grid(gifts), 0);
		// A second exchange at 150 is refused on the spot, since only 50 remains.
		assertEquals("亲，您的金币不够兑换次礼物，请赚取足够的金币再来领取哦", ShadowToast.getTextOfLatestToast());
		// back on the own homepage the live balance shows
		final View home = home(main);
		waitFor(() -> text(home, R.id.personal_head_money).equals("50"));
		ListView exchanged = records(main, 1);
		assertEquals("手机支架 确认中", row(exchanged, 1));
	}

	@Test
	public void aGiftDearerThanTheBalanceIsRefusedOnTheSpot() throws Exception {
		MainActivity main = login("10001");
		final View gifts = box(main, R.id.baohe_gift);
		waitFor(() -> grid(gifts).getAdapter() != null);
		click(grid(gifts), 1);// Q币5个, 300
		assertEquals("亲，您的金币不够兑换次礼物，请赚取足够的金币再来领取哦", ShadowToast.getTextOfLatestToast());
		// No ConfirmDialog opens when the price is above the balance.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
	}

	@Test
	public void aGiftIconShownInTheGridIsKeptInTheCache() throws Exception {
		MainActivity main = login("10001");
		final View gifts = box(main, R.id.baohe_gift);
		waitFor(() -> grid(gifts).getChildCount() > 0);
		final ImageView icon = (ImageView) grid(gifts).getChildAt(0).findViewById(R.id.imgGift);
		waitFor(() -> icon.getDrawable() != null);
		// The icon's URL is rebuilt from the web server host. Finding it in the disk cache shows
		// the grid's load stored it there.
		String url = UILApplication.getWebServerHost() + "files/gift1.png";
		assertNotNull(DiscCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()));
	}

	@Test
	public void anUnclaimedWinInTheRecordsOpensTheFormAndASecondClaimIsRefused() throws Exception {
		MainActivity main = login("10001");
		final ListView wins = records(main, 0);
		Activity records = (Activity) wins.getContext();
		// The seed gives 1001 one unclaimed win and one already claimed.
		assertEquals("Q币5个 为领取", row(wins, 1));
		assertEquals("手机支架 已兑换", row(wins, 2));
		click(wins, 2);// claimed already: nothing opens
		click(wins, 1);
		FwardInformationAcivity form = next(records, FwardInformationAcivity.class).get();
		form.findViewById(R.id.btnSubmit).performClick();
		waitFor(form::isFinishing);
		// the list still shows the row unclaimed until it is pulled
		click(wins, 1);
		FwardInformationAcivity again = next(records, FwardInformationAcivity.class).get();
		again.findViewById(R.id.btnSubmit).performClick();
		// The replacement refuses the second claim. The form stays open with its button enabled.
		waitForToast("该奖品已经领取过了");
		assertFalse(again.isFinishing());
		assertTrue(again.findViewById(R.id.btnSubmit).isEnabled());
		// Only a pull reloads the list and shows the row as 确认中.
		pull(wins);
		waitFor(() -> row(wins, 1).equals("Q币5个 确认中"));
	}

	@Test
	public void theWinningRecordsLoadTheNextPageOnAFlingAndArePulledAgain() throws Exception {
		wheelStopsAt(11);// 10元话费卡
		MainActivity main = login("10001");
		final int[] spins = { 0 };
		for (int i = 0; i < 19; i++) {// 190 of the 200 coins: 21 wins with the seed's two
			// LotteryTask runs directly, outside the UI, 19 times. Each answer is counted through
			// its listener.
			LotteryTask t = new LotteryTask();
			t.setLotteryTaskListener(new LotteryTask.LotteryTaskListener() {
				public void ResultDate(Lottery lottery) {
					spins[0]++;
				}

				public void ResultErro(exError error) {
				}
			});
			t.execute("1001");
		}
		waitFor(() -> spins[0] == 19);
		ListView wins = records(main, 0);
		final ListAdapter rows = ((HeaderViewListAdapter) wins.getAdapter()).getWrappedAdapter();
		// The first page holds 20 of the 21 records.
		assertEquals(20, rows.getCount());
		synchronized (backend()) {// the replacement answers once the block ends
			// While the lock is held the next page cannot be answered, so position 21 is the
			// loading row and clicking it opens nothing.
			wins.setSelection(20);// flung to the end at once
			advance(100);
			click(wins, 21);// the loading row: nothing opens
		}
		// After the lock is released, the second page brings the 21st record.
		waitFor(() -> rows.getCount() == 21);
		assertEquals("手机支架 已兑换", row(wins, 21));
		wins.setSelection(0);// back to the top to pull
		advance(100);
		synchronized (backend()) {
			pull(wins);
			advance(1000);// the pull settles and asks for the first page
			assertNull(wins.findViewById(R.id.labName));// no row of the emptied list is left on screen
		}
		// The pull reloads only the first page, 20 rows.
		waitFor(() -> rows.getCount() == 20);
	}

	@Test
	public void theExchangeRecordsLoadTheNextPageOnAFlingAndStopAfterTheLast() throws Exception {
		wheelStopsAt(8);// 50 coins
		MainActivity main = login("10001");
		// 67 spins at a 10-coin cost and 50 won each give 200 + 67 × 40 = 2880 coins. 19 exchanges
		// then spend 2850.
		for (int i = 0; i < 67; i++)
			FeedJobsTest.api("lottery&userId=1001");
		for (int i = 0; i < 19; i++)// 21 exchanges with the seed's two
			FeedJobsTest.api("exchange_gift&userId=1001&giftId=1");
		ListView exchanged = records(main, 1);
		final ListAdapter rows = ((HeaderViewListAdapter) exchanged.getAdapter()).getWrappedAdapter();
		assertEquals(20, rows.getCount());
		exchanged.setSelection(20);
		// Flinging to row 20 loads the second page with the 21st exchange.
		waitFor(() -> rows.getCount() == 21);
		synchronized (backend()) {
			exchanged.setSelection(21);
			advance(100);
			// With the last page loaded and the backend held, the footer at position 22 is hidden:
			// no further page is requested.
			assertEquals(View.GONE, exchanged.getAdapter().getView(22, null, exchanged).getVisibility());// no loading row
		}
		exchanged.setSelection(0);
		advance(100);
		synchronized (backend()) {
			pull(exchanged);
			advance(1000);
			assertNull(exchanged.findViewById(R.id.labName));
		}
		waitFor(() -> rows.getCount() == 20);
	}

	@Test
	public void recordsThatCannotLoadSayTheNetworkFailed() throws Exception {
		MainActivity main = login("10001");
		ApiServer.stop();
		try {
			GiftLogActivity log = openRecords(main);
			final View page = page(log, 1);
			// The offline panel shows, and the waiting panel and the header progress both stay
			// hidden.
			waitFor(() -> page.findViewById(R.id.pnlOffline).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, page.findViewById(R.id.pnlWaiting).getVisibility());
			assertEquals(View.GONE, log.findViewById(R.id.progHeader).getVisibility());
		} finally {
			ApiServer.start(new URL(System.getProperty("api.host", "http://127.0.0.1:8088/")).getPort());
		}
	}

	@Test
	public void dailyTasksShowTodaysProgress() throws Exception {
		MainActivity main = login("10001");
		final int[] coins = { 0 };
		// A share of article 5006 by 1001 goes through FavoriteTask. The test waits for its coin
		// answer.
		new FavoriteTask(n -> coins[0] = n).execute(FavoriteTask.share, "5006", "1001");// shared once
		waitFor(() -> coins[0] > 0);
		final View tasks = box(main, R.id.baohe_dailyId);
		final ListView list = (ListView) tasks.findViewById(R.id.daytask_listview_id);
		waitFor(() -> list.getAdapter() != null);
		idle();
		// There are 4 daily tasks. Row 0 counts likes, 0 of 3; row 2 counts shares, 1 of 1.
		assertEquals(4, list.getAdapter().getCount());
		TextView likes = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.daytask_progress);
		TextView share = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.daytask_progress);
		assertEquals("0/3", likes.getText().toString());
		assertEquals("1/1", share.getText().toString());
		// The unfinished colour marks the likes task, and the finished colour marks the share.
		assertEquals(main.getResources().getColor(R.color.zb_day_task_unfinsh_color), likes.getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.zb_day_task_finsh_color), share.getCurrentTextColor());
	}

	// ---- helpers ----

	/** The replacement spins at random; this leaves odds only on the given sector of the wheel. */
	static void wheelStopsAt(int position) throws Exception {
		// backend is ApiServer's static field. Each sector whose Position differs has its w set to
		// 0, so a position that matches no sector zeroes every sector.
		Object backend = backend();
		for (Object s : (List<?>) field(backend.getClass(), backend, "sectors"))
			if ((Integer) field(s.getClass(), s, "Position") != position)
				setInt(s, "w", 0);
	}

	static void setInt(Object o, String name, int value) throws Exception {
		// getDeclaredField looks only on the object's own class, so an inherited field is not
		// found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The controller of the activity login built last, kept so a test can drive its lifecycle.
	 */
	static ActivityController<MainActivity> app;

	/** Starts main, lets its delayed start work pass as a guest, then logs in as the app does after QQ sign-in. */
	static MainActivity login(String uid) throws Exception {
		final MainActivity main = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
		// 4100 ms lets the delayed start work run as a guest before the login.
		advance(4100);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("screen_name", "u" + uid);
		info.put("profile_image_url", "");
		// The sign-in answer goes straight to LoginComple. The wait ends once the login is saved.
		main.LoginComple(info, SHARE_MEDIA.QZONE);
		waitFor(() -> UserLogin.isLogin(main));
		return main;
	}

	/** The action bar's person icon: the own personal homepage, on its 宝盒 tab. */
	static View home(MainActivity main) throws Exception {
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_refresh, 0, 0, ""));
		idle();
		return top(main);
	}

	/** Presses one of the 宝盒 buttons on the own homepage and answers the page it opens. */
	static View box(MainActivity main, int button) throws Exception {
		home(main).findViewById(button).performClick();
		idle();
		return top(main);
	}

	static View top(MainActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
		// Answers the fragment's root view, not the fragment itself.
		return f.getView();
	}

	/** The gift menu's 礼品记录 opens GiftLogActivity; answers the list on the given tab once it has loaded. */
	static ListView records(MainActivity main, int tab) throws Exception {
		final ListView list = ((PullToRefreshListView) page(openRecords(main), tab).findViewById(R.id.main_refresh_list)).getRefreshableView();
		// Waits until the adapter reports more than 3 positions, header positions included.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		return list;
	}

	static GiftLogActivity openRecords(MainActivity main) {
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_gfit, 0, 0, ""));
		// Pressing action_gfit starts GiftLogActivity, which next builds.
		return next(main, GiftLogActivity.class).get();
	}

	/** The page of a tab, shown. */
	static View page(GiftLogActivity log, int tab) {
		((RadioButton) ((ViewGroup) log.findViewById(R.id.pnlTabs)).getChildAt(tab)).setChecked(true);
		ViewPager pager = (ViewPager) log.findViewById(R.id.viewPager1);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
	}

	/** The API replacement's state; it answers no request while this is held. */
	static Object backend() throws Exception {
		// backend is static, so it is read with a null object. Tests synchronize on it to hold
		// answers back.
		return field(ApiServer.class, null, "backend");
	}

	static GridView grid(View v) {
		return (GridView) v.findViewById(R.id.gift_grideview);
	}

	static void click(AdapterView<?> list, int position) {
		idle();
		// The item click passes no view, and the position doubles as the id. Idling before and
		// after runs what the click posts.
		list.performItemClick(null, position, position);
		idle();
	}

	/** A finger drags the list down from its top and lets go. */
	static void pull(ListView list) throws Exception {
		View ptr = (View) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		// Touches go to the pull-to-refresh widget two parents up: DOWN at y 10, MOVE every 50 px
		// from 60 to 360, then UP at 410. That is a 400 px drag with event times stepping by y.
		for (int y = 10, a = MotionEvent.ACTION_DOWN; y <= 410; y += 50, a = y < 410 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, a, 100, y, 0));
		idle();
	}

	/** What the list shows at a position (position 0 is the pull-to-refresh header). */
	static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Joins name and status with a space, as in 手机支架 确认中.
		return text(v, R.id.labName) + " " + text(v, R.id.labStatus);
	}

	static String pageText(View glod) {
		ViewFlipper f = (ViewFlipper) glod.findViewById(R.id.glod_viewflipper);
		// The first row of the flipper's current page is the newest winner.
		View row = ((ViewGroup) f.getCurrentView()).getChildAt(0);
		return text(row, R.id.glod_layouttext01_name) + text(row, R.id.glod_layouttext01_giftname);
	}

	/** Runs the clock until a dialog of the given kind shows (the wheel spins 7 s first). */
	static Dialog dialog(final Class<? extends Dialog> kind) throws Exception {
		waitFor(() -> {
			// Each round advances 500 ms, so the 7 s spin takes about 14 rounds.
			advance(500);
			return kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
		});
		return ShadowDialog.getLatestDialog();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
