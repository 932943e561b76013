/*
 * Exercises the More page and its settings, the feedback form, the version check and update
 * download, the first-run brush hint, the stored splash picture and the level page, each on a
 * MainActivity built under Robolectric. The tests share the main field and a few helpers. openMore
 * builds main if needed and presses Home to land on MoreFragment. click taps a view of the top
 * fragment and then lets queued work run, and top reads the fragment in the main frame. The app
 * keeps its login and version data in static fields, so forget resets them after every test,
 * together with the system properties and files the tests created.
 */
package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.fragment.IdearFragment;
import com.dalrotia.xiaotanle.fragment.MoreFragment;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.dalrotia.xiaotanle.ui.startAcitivity;
import com.dalrotia.xiaotanle.update.UpdateApkService;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.util.Utility;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** J24 More and settings, J25 feedback, J26 the update, J4 the brush hint, J1's saved splash picture. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends AppTestSupport {

	/**
	 * Base URL of the local API server. The api.host property can move it, and the help and file
	 * URLs below are built on it.
	 */
	static final String HOST = System.getProperty("api.host", "http://127.0.0.1:8088/");
	/**
	 * Robolectric's application, used for services, preferences, started intents and the cache
	 * directory.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	MainActivity main;

	/** A fresh process: the app keeps the login and the like / favourite maps in static fields. */
	@After
	public void forget() throws Exception {
		UserLogin.userLogin = null;
		System.clearProperty("umeng.HelpPage");
		System.clearProperty("umeng.StartPagePic");
		// The file is deleted before its directory, because File.delete removes a directory only
		// when it is empty.
		new File("/sdcard/xiaotanle/zbbackground").delete();
		new File("/sdcard/xiaotanle").delete();
		forgetVersion();
	}

	@Test
	public void moreKeepsTogglesClearsCacheRatesAndOpensHelpAndAbout() throws Exception {
		// The help page's URL is read from this property; the WebView check further down proves
		// that it was used.
		System.setProperty("umeng.HelpPage", HOST + "help");
		File junk = new File(app.getCacheDir(), "junk");
		// 1536 bytes of junk, which the label reports as 1536 / 1024 = 1.50KB.
		Files.write(junk.toPath(), new byte[1536]);
		MoreFragment more = openMore();
		final TextView cache = (TextView) more.getView().findViewById(R.id.claer_text);
		waitFor(() -> cache.getText().toString().contains("已使用"));
		assertEquals("清除缓存  (已使用:1.50KB)", cache.getText().toString());
		assertEquals("更多", main.actionbarText.getText().toString());
		// Both toggles start off, one click turns each one on, and the saved preferences follow at
		// once.
		click(R.id.more_toggle);
		click(R.id.more_sound_toggle);
		assertTrue(SharedPreferencesUtil.getSavePostion(main));
		assertTrue(SharedPreferencesUtil.getSoundPostion(main));

		click(R.id.more_clear);
		// Clearing first asks for confirmation, and only the positive button starts it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清除缓存吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("缓存已清空");
		// The toast marks the end of clearing, so the file and the label are checked only after
		// it.
		assertFalse(junk.exists());
		assertEquals("清除缓存（已清空）", cache.getText().toString());

		// Share is only tapped; nothing it does is checked.
		click(R.id.more_share_friend);
		// Rating opens the market with ACTION_VIEW and the app's own package id.
		click(R.id.more_commants_us);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalrotia.xiaotanle", market.getDataString());

		click(R.id.more_hellp);
		assertEquals("帮助", main.actionbarText.getText().toString());
		// The help fragment's first child is a WebView, and its last loaded URL must be the one
		// set through the property.
		assertEquals(HOST + "help", shadowOf((WebView) ((ViewGroup) top().getView()).getChildAt(0)).getLastLoadedUrl());
		// Home from Help and from About returns to More, as the title check after About shows.
		home();
		click(R.id.more_about_us);
		assertEquals("关于我们", main.actionbarText.getText().toString());
		home();
		assertEquals("更多", main.actionbarText.getText().toString());

		// the toggles are shown as saved when More opens again
		home();
		more = openMore();
		assertTrue(((ToggleButton) more.getView().findViewById(R.id.more_toggle)).isChecked());
		assertTrue(((ToggleButton) more.getView().findViewById(R.id.more_sound_toggle)).isChecked());
	}

	@Test
	public void cacheClearingFinishesAfterMoreIsLeft() throws Exception {
		File junk = new File(app.getCacheDir(), "junk");
		Files.write(junk.toPath(), new byte[1536]);
		openMore();
		click(R.id.more_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView cache = (TextView) top().getView().findViewById(R.id.claer_text);
		// Main-looper tasks run one at a time until the label shows that clearing is under way, so
		// the back press below comes while the cleanup is still running.
		while (!cache.getText().toString().contains("正在清空中"))// the press alone, not what the cleanup posts
			shadowOf(Looper.getMainLooper()).runOneTask();
		main.getSupportFragmentManager().popBackStackImmediate();// back at once, as the back key does
		// The toast still arrives and the file is gone even though More has been left.
		waitForToast("缓存已清空");
		assertFalse(junk.exists());
	}

	@Test
	public void rateWithoutAnAppMarketSaysSo() throws Exception {
		openMore();
		// With checkActivities on, Robolectric fails any start that no activity resolves, so the
		// rate button meets the same error a phone without a market gives.
		shadowOf(app).checkActivities(true);
		click(R.id.more_commants_us);
		assertEquals("你没有应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsMoreThanFiveCharacters() throws Exception {
		openMore();
		click(R.id.more_idea);
		assertTrue(top() instanceof IdearFragment);
		assertEquals("意见反馈", main.actionbarText.getText().toString());
		EditText text = (EditText) top().getView().findViewById(R.id.idear_edittext);
		// Five characters are refused and the form stays open; six characters are accepted below.
		text.setText("希望多一点");
		click(R.id.idear_button_commant);
		assertEquals("内容不能少于5个字", ShadowToast.getTextOfLatestToast());
		assertTrue(top() instanceof IdearFragment);

		text.setText("希望多一点猫");
		((EditText) top().getView().findViewById(R.id.idear_edittext_cantact)).setText("qq 12345");
		click(R.id.idear_button_commant);
		assertEquals("反馈成功，非常感谢您。", ShadowToast.getTextOfLatestToast());
		// After success the feedback page closes back to More.
		idle();
		assertTrue(top() instanceof MoreFragment);
	}

	@Test
	public void newerVersionFoundAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The clock is moved 4 s on before the update dialog is awaited.
		advance(4000);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现有新版2.0", shadowOf(dialog).getTitle().toString());
		assertEquals("1.新增穿越功能\n2.修复已知问题", shadowOf(dialog).getMessage().toString());
		// An optional update can be cancelled.
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting starts UpdateApkService with the APK address in its Url extra. Robolectric
		// only records the start, so the test builds the service itself below.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(HOST + "files/xiaotanle-2.apk", start.getStringExtra("Url"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the apk extension's MIME type so the install intent can carry the
		// package-archive type checked later.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
		// as Android does: onStartCommand alone, so the download's queued progress is still to run
		Robolectric.buildService(UpdateApkService.class, start).create().get().onStartCommand(start, 0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for up to 30 s of real time, running one main-looper task per pass; the real sleep
		// gives the download time to progress between tasks.
		long end = System.currentTimeMillis() + 30000;
		while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		// While the download runs, its notification shows the file name as ticker and the system
		// download icon.
		Notification progress = shadowOf(nm).getNotification(UpdateApkService.DOWNLOAD_NOTIFYCATION_ID);
		assertEquals("xiaotanle.apk", progress.tickerText);
		assertEquals(android.R.drawable.stat_sys_download, progress.icon);

		// When the download is done, the installer starts on the file in the external cache
		// directory, byte for byte the served APK, and the progress notification is removed.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(app.getExternalCacheDir(), "xiaotanle-2.apk"), apk);
		assertArrayEquals(Files.readAllBytes(new File("stubs/apiserver/files/xiaotanle-2.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void aRequiredUpdateCanNotBePutOffAndAFailedDownloadIsNotInstalled() throws Exception {
		// Edits the seed the backend answers from: the version becomes required and points at a
		// URL whose download must fail.
		Object backend = CoinJobsTest.backend();
		JsonObject version = ((JsonObject) CoinJobsTest.field(backend.getClass(), backend, "seed")).getAsJsonObject("version");
		version.addProperty("Necessary", true);
		version.addProperty("Url", "files/gone.apk");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		advance(4000);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A required update cannot be put off: the dialog is not cancelable and its neutral button
		// is not shown.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdateApkService.class, start).create().get().onStartCommand(start, 0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification failed = shadowOf(nm).getNotification(UpdateApkService.DOWNLOAD_NOTIFYCATION_ID);
		assertEquals("下载失败", failed.tickerText);
		assertEquals(android.R.drawable.stat_notify_error, failed.icon);
		// After the failure no install activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void versionCheckFromMoreSaysLatestWhenNoneIsNewer() throws Exception {
		// Sets the installed versionCode to 2 so the offered version is no longer newer, and
		// clears Utility's stored value so that the check reads it again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		forgetVersion();
		openMore();
		click(R.id.more_current_verstion);
		waitForToast("当前为最新版本");
		// Only the toast appears; no dialog is shown at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void firstFeedShowsTheBrushHintOnceUntilTheBrushIsTapped() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> hint() != null);
		LinearLayout hint = hint();
		hint.performClick();
		assertEquals("亲 点刷子有惊喜哦", ShadowToast.getTextOfLatestToast());
		// Tapping the hint itself only shows a toast, while tapping its ProgressBar child removes
		// the hint and saves the flag.
		hint.getChildAt(0).performClick();
		assertNull(hint());
		assertTrue(SharedPreferencesUtil.getStartFirstYinDaocon(main));

		// A second MainActivity finds the saved flag and shows no hint once its feed is up.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.card_image_crop) != null);
		assertNull(hint());
	}

	@Test
	public void startPagePictureIsSavedAndShownByTheNextSplash() throws Exception {
		// The splash picture's URL comes from this property; after one start and one main, the URL
		// is saved to preferences and the bytes to /sdcard/xiaotanle/zbbackground.
		System.setProperty("umeng.StartPagePic", HOST + "files/p2.png");
		Robolectric.buildActivity(startAcitivity.class).setup();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> SharedPreferencesUtil.getStartBackground(app) != null);
		assertEquals(HOST + "files/p2.png", SharedPreferencesUtil.getStartBackground(app));
		assertEquals(new File("stubs/apiserver/files/p2.png").length(), new File("/sdcard/xiaotanle/zbbackground").length());

		// The next splash shows the saved picture as its first content view, as a bitmap 200
		// pixels wide.
		startAcitivity splash = Robolectric.buildActivity(startAcitivity.class).setup().get();
		final ImageView picture = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> picture.getDrawable() != null);
		assertEquals(200, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void levelPageOpensFromTheOwnHomepage() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The refresh item is selected both before and after the QQ sign-in; only the second time
		// does baohe_lv lead to the level page with the title checked below.
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_refresh, 0, 0, null));
		main.findViewById(R.id.qq_id).performClick();
		waitForToast("登录成功");
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_refresh, 0, 0, null));
		idle();
		main.findViewById(R.id.baohe_lv).performClick();
		idle();
		assertEquals("等级介绍", main.actionbarText.getText().toString());
	}

	private MoreFragment openMore() throws Exception {
		if (main == null)
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idle lets main's start-up work run, then Home must land on More, which the cast checks.
		idle();
		home();
		return (MoreFragment) top();
	}

	private void home() {
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, null));
		idle();
	}

	private Fragment top() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
	}

	/**
	 * Each click is followed by idle, so fragment changes and posted work settle before the next
	 * check.
	 */
	private void click(int id) {
		top().getView().findViewById(id).performClick();
		idle();
	}

	/** The brush hint mainFragment adds through the application's window manager. */
	private LinearLayout hint() {
		// Looks among the window manager's views for a LinearLayout whose first child is a
		// ProgressBar, and returns null when no hint is shown.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if (v instanceof LinearLayout && ((LinearLayout) v).getChildAt(0) instanceof ProgressBar)
				return (LinearLayout) v;
		return null;
	}

	/** Utility keeps the installed version in static fields: read it again from the package. */
	private static void forgetVersion() throws Exception {
		// setAccessible allows the write whatever the field's access is, and the target is null
		// because the field is static.
		Field f = Utility.class.getDeclaredField("versionCode");
		f.setAccessible(true);
		f.setInt(null, 0);
	}
}
