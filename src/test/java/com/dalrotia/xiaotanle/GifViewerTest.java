/*
 * Drives the full-screen GIF viewer end to end under Robolectric. Each test taps the first card's
 * picture in the main feed and builds the viewer from the intent that tap started for a result.
 * The fields main and viewer are shared state: openMain builds MainActivity only while main is
 * null, and openFirstCard keeps the viewer's controller so a test can drive its lifecycle
 * afterwards. The checks cover the GIF drawable, the scrolling comment rows, hiding the bar by
 * tap, the like, share, favourite and comment buttons, the result handed back to main, and saving
 * to external storage.
 */
package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.fragment.Compile_Fragment;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.dalrotia.xiaotanle.ui.gifAcitivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;
import pl.droidsonroids.gif.GifDrawable;

/** J12 the full-screen GIF viewer, opened from the first card of the feed (article 5001). */
@RunWith(RobolectricTestRunner.class)
public class GifViewerTest extends AppTestSupport {

	/**
	 * Built once by openMain and reused, so a second openFirstCard in the same test taps the same
	 * feed instead of starting another MainActivity.
	 */
	MainActivity main;
	/**
	 * Controller of the viewer opened last; leavingTheViewerStopsTheScrollingComments drives
	 * pause, stop and destroy through it.
	 */
	ActivityController<gifAcitivity> viewer;

	@Test
	public void viewerShowsGifAndCommentsTogglesBarAndOpensDetail() throws Exception {
		gifAcitivity gif = openFirstCard();
		final ImageView image = (ImageView) gif.findViewById(R.id.imageViewNext1);
		// The drawable type is checked only after the image is shown, since the GIF must be
		// fetched first.
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertTrue(image.getDrawable() instanceof GifDrawable);
		// the newest two comments scroll in rows 1 and 2 with their round avatars; rows 3 and 4 stay empty
		final TextView row1 = (TextView) gif.findViewById(R.id.gif_test), row2 = (TextView) gif.findViewById(R.id.gif_test1);
		final ImageView icon1 = (ImageView) gif.findViewById(R.id.txtIcon1);
		// Row 2 and the first avatar are both awaited, because a filled row 1 alone does not show
		// that both comments and their avatars are bound.
		waitFor(() -> row2.length() > 0 && icon1.getDrawable() != null);
		assertEquals("猫主子威武，笑到停不下来", row1.getText().toString());
		assertEquals("狗：我是谁我在哪", row2.getText().toString());
		assertEquals(0, ((TextView) gif.findViewById(R.id.gif_test2)).length());

		View bar = gif.findViewById(R.id.gif_background_layout);
		// The first tap is read only after a further 700 ms beyond tap's own 400 ms, while the
		// second tap is read at once.
		tap(image);
		advance(700);
		assertEquals(View.GONE, bar.getVisibility());
		tap(image);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// The article button finishes the viewer with OK; Robolectric only records that result, so
		// the test passes it to main by hand.
		gif.findViewById(R.id.gif_zan_item_aticle).performClick();
		assertTrue(gif.isFinishing());
		assertEquals(gifAcitivity.OK, shadowOf(gif).getResultCode());
		// receiveResult matches the reply to the request by the viewer's intent, so main sees the
		// answer to the start it made in openFirstCard.
		shadowOf(main).receiveResult(gif.getIntent(), shadowOf(gif).getResultCode(), shadowOf(gif).getResultIntent());
		idle();
		// Main answers by putting the detail fragment in its main frame, with the article under
		// the "acticle" argument.
		Compile_Fragment detail = (Compile_Fragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
		assertEquals("5001", ((Acticle) detail.getArguments().getSerializable("acticle")).ArticleId);
	}

	@Test
	public void viewerLikesSharesRefusesGuestFavouriteAndComments() throws Exception {
		gifAcitivity gif = openFirstCard();
		TextView zan = (TextView) gif.findViewById(R.id.gif_zan_id), share = (TextView) gif.findViewById(R.id.gif_share_layout);
		// One like raises the count shown to 33 and disables the button.
		zan.performClick();
		assertEquals("成功了，你是第33个点赞的笑友", ShadowToast.getTextOfLatestToast());
		assertEquals("33", zan.getText().toString());
		assertFalse(zan.isEnabled());
		share.performClick();
		assertEquals("6", share.getText().toString());
		// With no one signed in, the favourite button only shows a toast asking to log in.
		gif.findViewById(R.id.gif_zan_favorite).performClick();
		assertEquals("想要爽  ！请登录", ShadowToast.getTextOfLatestToast());

		gif.findViewById(R.id.gif_brush).performClick();
		View box = gif.findViewById(R.id.gif_commant_layout);
		assertEquals(View.VISIBLE, box.getVisibility());
		EditText edit = (EditText) gif.findViewById(R.id.gif_editext);
		// The text with two spaces is five characters long and is refused; the eight-character
		// text below is accepted and closes the box.
		edit.setText("笑 死 我");
		gif.findViewById(R.id.gif_button_commant).performClick();
		assertEquals("亲，请发一些多于５个字的好玩评论呗", ShadowToast.getTextOfLatestToast());
		edit.setText("这只猫是练过的吧");
		gif.findViewById(R.id.gif_button_commant).performClick();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, box.getVisibility());

		// opened again, the viewer scrolls the new comment first
		gif.finish();
		gif = openFirstCard();
		final TextView row1 = (TextView) gif.findViewById(R.id.gif_test), row3 = (TextView) gif.findViewById(R.id.gif_test2);
		// The article now has three comments, so waiting for row 3 to fill means the rows are
		// bound before row 1 is read.
		waitFor(() -> row3.length() > 0);
		assertEquals("这只猫是练过的吧", row1.getText().toString());
	}

	@Test
	public void aTapOnACommentRowWithNothingShownDoesNothing() throws Exception {
		gifAcitivity gif = openFirstCard();
		gif.findViewById(R.id.gif_test).performClick();// before the rows start to scroll
		final TextView row2 = (TextView) gif.findViewById(R.id.gif_test1);
		waitFor(() -> row2.length() > 0);
		gif.findViewById(R.id.gif_test2).performClick();// the article has two comments: row 3 stays empty
		// Row 3's own progress view stays hidden, which is how the test sees that the tap on the
		// empty row started nothing.
		assertEquals(View.GONE, gif.findViewById(R.id.Gifprogress03).getVisibility());
	}

	@Test
	public void leavingTheViewerStopsTheScrollingComments() throws Exception {
		gifAcitivity gif = openFirstCard();
		final TextView row1 = (TextView) gif.findViewById(R.id.gif_test);
		waitFor(() -> row1.length() > 0);
		// Back is pressed first, then the rest of the lifecycle runs through the controller, in
		// the order a real leave takes.
		gif.onBackPressed();
		viewer.pause().stop().destroy();
		// the pass under way ends: it may start after the leaving, once the frames that Robolectric's clock
		// runs ahead for are done, and ends at the first 10 ms animation frame after its 5 s
		advance(10000);
		// The translation must not move over a further 2 s, because any scroll still running would
		// change it.
		View layout = gif.findViewById(R.id.txtLayout1);
		float x = layout.getTranslationX();
		advance(2000);
		assertEquals(x, layout.getTranslationX(), 0);
	}

	@Test
	public void savesTheLoadedGifToTheSdCardOnlyWhenOneIsMounted() throws Exception {
		gifAcitivity gif = openFirstCard();
		final View image = gif.findViewById(R.id.imageViewNext1);
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		View save = saveButton(gif);
		// With storage unmounted, saving stops at the toast about the missing SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		save.performClick();
		assertEquals("没有sdcard", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		save.performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("已保存在图库中\n并且保存到SdCard下的"));
		// The absolute path starts at the first '/' in the toast; the file must lie in
		// XiaoTanLeGif under external storage and have the same size as the served g1.gif.
		File saved = new File(toast.substring(toast.indexOf('/')));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "XiaoTanLeGif"), saved.getParentFile());
		assertEquals(new File("stubs/apiserver/files/g1.gif").length(), saved.length());
		// Saving also broadcasts a media-scanner intent for the file, and it is the first
		// broadcast the application sent in this test.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
	}

	@Test
	public void refusesToSaveAGifThatDidNotLoad() throws Exception {
		// Main loads its feed before the server stops; clearing the image loader's disk cache then
		// keeps the viewer from taking the GIF from cache, so its load fails.
		openMain();
		ApiServer.stop();
		ImageLoader.getInstance().clearDiskCache();
		gifAcitivity gif = openFirstCard();
		final View progress = gif.findViewById(R.id.gif_progress);
		// The progress view going away marks the end of the failed load; the image stays hidden
		// and saving is refused.
		waitFor(() -> progress.getVisibility() == View.GONE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saveButton(gif).performClick();
		assertEquals("GIF加载成功后才能下载哦亲！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, gif.findViewById(R.id.imageViewNext1).getVisibility());
	}

	private void openMain() throws Exception {
		// Waits until the first card's picture exists and carries a tag, so the feed is bound
		// before any test taps it.
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> main.findViewById(R.id.card_image_crop) != null
					&& main.findViewById(R.id.card_image_crop).getTag() != null);
		}
	}

	/** Taps the first card's picture (card_image_crop) and starts the viewer it asks for. */
	private gifAcitivity openFirstCard() throws Exception {
		openMain();
		main.findViewById(R.id.card_image_crop).performClick();
		// The tap must start the viewer for a result; Robolectric only records the start, so the
		// test builds the viewer from that intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(gifAcitivity.class.getName(), intent.getComponent().getClassName());
		return (viewer = Robolectric.buildActivity(gifAcitivity.class, intent).setup()).get();
	}

	/** The "保存GIF" text, whose android:onClick is gifDwonLoder. */
	private static View saveButton(gifAcitivity gif) {
		// Found by position, so any change to the order of the row's children breaks this lookup.
		return ((ViewGroup) gif.findViewById(R.id.fanhui_layout)).getChildAt(1);
	}

	/** A single tap on the middle of the view, confirmed once the double-tap time is over. */
	private static void tap(View v) {
		// DOWN and UP share one down time and UP comes 50 ms later; the 400 ms advance then passes
		// Android's 300 ms double-tap window, so the tap counts as a single tap.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		advance(400);
	}
}
