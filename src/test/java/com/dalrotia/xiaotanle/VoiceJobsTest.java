package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.xiaotanle.fragment.Compile_Fragment;
import com.dalrotia.xiaotanle.fragment.RecordSoundFragment;
import com.dalrotia.xiaotanle.fragment.mainFragment;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J9 record and submit a voice comment, J10 play one (card and detail mini player); the shadows stand in for mic and speaker. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest extends AppTestSupport {
	MainActivity main;
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void freshPlayerAndCache() {
		// UIL is a process singleton: point its disk cache at this test's cache dir again
		ImageLoader.getInstance().destroy();
		RuntimeEnvironment.getApplication().onCreate();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the coin toast stays up while the test reads it (Robolectric otherwise runs view animations at once)
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void fakeAnimationsAgain() {
		ShadowView.setUseRealViewAnimations(false);
	}

	@Test
	public void recordPlayBackAndSubmitAVoiceComment() throws Exception {
		start(true);
		System.out.println("T1 " + System.currentTimeMillis());
		View card = card(0);
		System.out.println("T2 " + System.currentTimeMillis());
		String comments = text(card, R.id.card_commant_count);
		System.out.println("T3 " + System.currentTimeMillis());
		card.findViewById(R.id.card_button_record_commant).performClick();
		System.out.println("T4 " + System.currentTimeMillis());
		idle();
		System.out.println("T5 " + System.currentTimeMillis());
		RecordSoundFragment record = (RecordSoundFragment) top();
		System.out.println("T6 " + System.currentTimeMillis());
		assertEquals(5, main.swichMenu);
		System.out.println("T7 " + System.currentTimeMillis());
		View v = record.getView();
		System.out.println("T8 " + System.currentTimeMillis());
		v.findViewById(R.id.record_sound_commant).performClick();
		System.out.println("T9 " + System.currentTimeMillis());
		Recorder recorder = main.GetAcitvityRecorder();
		System.out.println("T10 " + System.currentTimeMillis());
		assertEquals(1, recorder.state());
		System.out.println("T11 " + System.currentTimeMillis());
		File take = speak();
		System.out.println("T12 " + System.currentTimeMillis());
		advance(4000);
		System.out.println("T13 " + System.currentTimeMillis());
		v.findViewById(R.id.record_sound_commant_clear).performClick();
		System.out.println("T14 " + System.currentTimeMillis());
		assertEquals(0, recorder.state());
		System.out.println("T15 " + System.currentTimeMillis());
		assertEquals("4'", text(v, R.id.textTime));
		System.out.println("T16 " + System.currentTimeMillis());
		v.findViewById(R.id.record_play).performClick();
		System.out.println("T17 " + System.currentTimeMillis());
		assertEquals(2, recorder.state());
		System.out.println("T18 " + System.currentTimeMillis());
		assertEquals(DataSource.toDataSource(take.getAbsolutePath()), last().getDataSource());
		System.out.println("T19 " + System.currentTimeMillis());
		advance(4500);
		System.out.println("T20 " + System.currentTimeMillis());
		assertEquals(0, recorder.state());
		System.out.println("T21 " + System.currentTimeMillis());
		assertEquals(View.VISIBLE, v.findViewById(R.id.record_play).getVisibility());
		System.out.println("T22 " + System.currentTimeMillis());

		shadowOf(main).clickMenuItem(R.id.action_submit_record);
		System.out.println("T23 " + System.currentTimeMillis());
		waitForToast("提交成功");
		System.out.println("T24 " + System.currentTimeMillis());
		System.out.println("money0 " + main.getWindow().getDecorView().findViewById(R.id.labMoney));
		System.out.println("T25 " + System.currentTimeMillis());
		assertTrue(top() instanceof mainFragment);
		System.out.println("T26 " + System.currentTimeMillis());
		card = card(0);
		System.out.println("T27 " + System.currentTimeMillis());
		assertEquals("4'", text(card, R.id.card_sound));
		System.out.println("T28 " + System.currentTimeMillis());
		System.out.println("comments " + comments + " -> " + text(card, R.id.card_commant_count));
		System.out.println("T29 " + System.currentTimeMillis());
		System.out.println("money " + text(main.getWindow().getDecorView(), R.id.labMoney));
		System.out.println("T30 " + System.currentTimeMillis());
		card.findViewById(R.id.card_sound).performClick();
		System.out.println("T31 " + System.currentTimeMillis());
		waitFor(() -> recorder.state() == 2);
		System.out.println("T32 " + System.currentTimeMillis());
		assertEquals(DataSource.toDataSource(take.getAbsolutePath()), last().getDataSource());
		System.out.println("T33 " + System.currentTimeMillis());
	}

	void start(boolean login) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (login) {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("uid", "10001");
			info.put("screen_name", "笑星小王");
			info.put("profile_image_url", "");
			main.LoginComple(info, SHARE_MEDIA.QZONE);
			waitForToast("登录成功");
		}
		waitFor(() -> feed().getAdapter() != null && feed().getAdapter().getCount() > feed().getHeaderViewsCount() + 3);
	}

	ListView feed() {
		return ((PullToRefreshListView) main.findViewById(R.id.main_refresh_list)).getRefreshableView();
	}

	/** The feed's card at adapter position p, scrolled into view. */
	View card(int p) {
		ListView l = feed();
		l.setSelection(p + l.getHeaderViewsCount());
		advance(100);
		return l.getChildAt(p + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	Fragment top() {
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
	}

	/** Stands in for the microphone: MediaRecorder's shadow writes nothing to the take file. */
	File speak() throws Exception {
		for (File f : main.getExternalCacheDir().listFiles())
			if (f.length() == 0) {
				Files.write(f.toPath(), ("#!AMR\n" + System.nanoTime()).getBytes());
				return f;
			}
		throw new AssertionError("no take file");
	}

	ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
