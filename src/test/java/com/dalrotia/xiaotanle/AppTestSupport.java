/*
 * Base class for the Robolectric tests. Before each test it starts and resets the API replacement
 * and clears the static state the app keeps. It also provides the helpers that move Robolectric's
 * paused main looper forward. waitFor, idle and advance are how tests let posted work and timers
 * run, and waitForToast and next build on them.
 */
package com.dalrotia.xiaotanle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Starts the API replacement on the port of the app's API_HOST setting, fresh for each test, and starts each
 * test as a new process.
 */
public abstract class AppTestSupport {

	@Before
	public void startApi() throws Exception {
		String host = System.getProperty("api.host", "http://127.0.0.1:8088/");
		// start and then reset: the replacement listens on the port from api.host, and each test
		// begins from its seed data.
		ApiServer.start(new URL(host).getPort());
		ApiServer.reset();
		newProcess();
	}

	/** What a new process starts without: the login, the like / favourite maps and the animators the app keeps in statics. */
	public static void newProcess() {
		UserLogin.userLogin = null;
		MainActivity.favoriteMap = null;
		MainActivity.GoodsMap = null;
		ValueAnimator.clearAllAnimations();
		// UIL is a process-wide singleton: init it again so its disk cache is this test's cache dir
		ImageLoader.getInstance().destroy();
		// Running the application's onCreate again repeats its start-up, which sets up the
		// ImageLoader destroyed above.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Runs the main looper (and its clock) until the condition holds or 30 s pass. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round runs 50 ms of looper time, then sleeps 20 ms of real time so background
			// threads and the replacement can answer. The 30 s limit is real time, not looper
			// time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for a toast whose text contains the given words. */
	public static void waitForToast(final String words) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String latest = ShadowToast.getTextOfLatestToast();
				// showedToast matches a whole text. The contains check on the latest toast also
				// catches longer texts, such as 投稿成功，请等待审核 for 成功.
				return ShadowToast.showedToast(words) || latest != null && latest.contains(words);
			}
		});
	}

	/** Starts the activity that the given one asked for, as Android would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws unless the next started activity is exactly the given class.
		// getNextStartedActivity also consumes that intent.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
		return Robolectric.buildActivity(type, intent).setup();
	}
}
