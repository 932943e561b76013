/*
 * Starts the app the way the launcher does and checks where it leads. On a first run,
 * startAcitivity shows a three-page guide whose last page's button opens MainActivity. On a later
 * run, a picture splash opens MainActivity after a pause. In MainActivity, back must be pressed
 * twice to leave. pressBack is static so that other tests can send the same key pair.
 */
package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.xiaotanle.fragment.mainFragment;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.dalrotia.xiaotanle.ui.startAcitivity;
import com.slidinglayer.SlidingLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1 the start through the launcher, and J27 back twice to leave. The README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTestSupport {

	@Test
	public void firstRunShowsTheGuideWhoseLastPageOpensMain() throws Exception {
		startAcitivity start = Robolectric.buildActivity(startAcitivity.class).setup().get();
		ViewPager pager = (ViewPager) start.findViewById(R.id.start_main_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		idle();
		// Only the current page's button is visible, and the loop picks it from the pager's
		// children, since ViewPager also keeps the neighbouring pages laid out.
		View button = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.start_fragment_image_id);
			if (b.getVisibility() == View.VISIBLE)
				button = b;
		}
		button.performClick();
		assertTrue(start.isFinishing());
		next(start, MainActivity.class);
	}

	@Test
	public void laterRunShowsTheSplashThenMainWithItsFeed() throws Exception {
		// The first setup is the first run; the second build is a later run and shows the splash
		// picture.
		Robolectric.buildActivity(startAcitivity.class).setup();
		startAcitivity splash = Robolectric.buildActivity(startAcitivity.class).setup().get();
		View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof ImageView);
		// After 2 s the splash is finishing, and MainActivity is the next activity started.
		advance(2000);
		assertTrue(splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class).get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id) instanceof mainFragment);
		assertTrue(main.getSupportActionBar().getCustomView().findViewById(R.id.acitonbar_text) instanceof TextView);
		assertFalse(((SlidingLayer) main.findViewById(R.id.slidingLayer1)).isOpened());
	}

	@Test
	public void backWithOnlyMainLeftAsksFirstThenLeaves() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The first back only shows a toast, and the second back finishes the activity.
		pressBack(main);
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.alert_clickback_again), ShadowToast.getTextOfLatestToast());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	static void pressBack(MainActivity main) {
		// DOWN and UP are both sent, as in a real key press, and idle then runs what the press
		// posted.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
