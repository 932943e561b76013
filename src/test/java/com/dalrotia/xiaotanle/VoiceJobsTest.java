/*
 * Tests voice comments: recording through the activity's Recorder, playback on feed cards and in
 * the detail list and its mini player, and submitting a take. start builds MainActivity, keeps its
 * Recorder and waits for the feed. card and row scroll a list so the view for a position exists.
 * record fills the empty take file by hand, and play taps a voice button and returns the cached
 * file the player was given. The recorder's state is read throughout: 1 while recording, 2 while
 * playing and 0 when idle, as the asserts show.
 */
package com.dalrotia.xiaotanle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.xiaotanle.Task.PostCommantTask;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.fragment.Compile_Fragment;
import com.dalrotia.xiaotanle.fragment.RecordSoundFragment;
import com.dalrotia.xiaotanle.fragment.mainFragment;
import com.dalrotia.xiaotanle.ui.MainActivity;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.view.NumberView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.slidinglayer.SlidingLayer;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/**
 * J9 record, play back and submit a voice comment; J10 play one on a card and in the detail page's mini player.
 * Robolectric's MediaRecorder and MediaPlayer shadows stand in for the microphone and the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest extends AppTestSupport {
	MainActivity main;
	Recorder recorder;
	/**
	 * Filled in creation order by the create listener set in speakerAndCache; last is the newest.
	 */
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void speakerAndCache() {
		// a recording does not decode as a picture, as on a phone, so the players take the path they take there
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Every data source reports a 4000 ms duration with no preparation delay, so playback ends
		// by itself 4 s in.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// keeps the coin toast up while it is read (Robolectric otherwise runs view animations at once)
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void shadowDefaultsAgain() {
		// These shadow settings are static, so they are restored here to keep them from carrying
		// into other tests.
		ShadowView.setUseRealViewAnimations(false);
		ShadowBitmapFactory.setAllowInvalidImageData(true);
	}

	@Test
	public void recordPlayBackAndSubmitAVoiceComment() throws Exception {
		start(true);
		View card = card(0);
		// The comment count before submitting is taken by stripping the label's non-digits; the
		// check after submitting expects one more.
		int comments = Integer.parseInt(text(card, R.id.card_commant_count).replaceAll("\\D", ""));
		View v = openRecorder(card);
		record(v, 2000);
		v.findViewById(R.id.record_sound_commant_submit).performClick();// discarded, and at once a new take
		// The second take, 4 s long, is the one kept and checked.
		File take = record(v, 4000);
		assertEquals("4'", text(v, R.id.textTime));
		v.findViewById(R.id.record_play).performClick();
		// Play after recording plays the take itself, and the recorder state is then 2.
		assertEquals(2, recorder.state());
		assertEquals(DataSource.toDataSource(take.getAbsolutePath()), last().getDataSource());
		// 4.5 s passes the 4 s duration, so playback has ended and the play button is shown again.
		advance(4500);
		assertEquals(0, recorder.state());
		assertEquals(View.VISIBLE, v.findViewById(R.id.record_play).getVisibility());

		shadowOf(main).clickMenuItem(R.id.action_submit_record);
		waitForToast("提交成功");
		// The coin label must show a positive amount, such as +3.
		assertTrue(text(main.getWindow().getDecorView(), R.id.labMoney).matches("\\+[1-9][0-9]*"));
		assertTrue(top() instanceof mainFragment);
		card = card(0);
		assertEquals("4'", text(card, R.id.card_sound));
		// The comment count is one higher, and the card shows the signed-in user's new 4-second
		// voice.
		assertEquals((comments + 1) + "次编辑", text(card, R.id.card_commant_count));
		assertEquals("笑星小王", text(card, R.id.card_head_name));
		// Tapping the card's voice plays the local take file itself.
		card.findViewById(R.id.card_sound).performClick();
		waitFor(() -> recorder.state() == 2);
		assertEquals(DataSource.toDataSource(take.getAbsolutePath()), last().getDataSource());

		// listed on the article, and it plays from the URL the API replacement serves
		View row = detailRow(card);
		assertEquals("4'", text(row, R.id.card_sound));
		// The bytes fetched from the comment's URL equal the take, so the upload arrived whole.
		assertArrayEquals(Files.readAllBytes(take.toPath()), Files.readAllBytes(play(row).toPath()));
	}

	@Test
	public void aVoiceCommentInTheDetailHeaderShowsTheUsersLevel() throws Exception {
		start(true);
		// Opens card 3's detail page, whose list is used as the place to record from and is
		// checked after submitting.
		card(3).findViewById(R.id.card_zan_item_aticle).performClick();
		advance(200);
		View header = ((Compile_Fragment) top()).getView().findViewById(R.id.Comlile_listview);
		record(openRecorder(header), 4000);
		shadowOf(main).clickMenuItem(R.id.action_submit_record);
		waitForToast("提交成功");
		assertEquals("笑星小王", text(header, R.id.card_head_name));
		assertEquals(R.drawable.icon_lv2, FeedJobsTest.level(header));
	}

	@Test
	public void playAVoiceCommentOnTheCardAndInTheDetailMiniPlayer() throws Exception {
		start(false);
		View card = card(voiceCard());
		assertEquals("3'", text(card, R.id.card_sound));
		File served = play(card);
		assertArrayEquals(Files.readAllBytes(new File("stubs/apiserver/files/voice1.amr").toPath()),
				Files.readAllBytes(served.toPath()));
		// The 3-second voice counts down on the card: 2' after 1 s, and by 4.5 s in all it has
		// ended and shows 3' again.
		advance(1000);
		assertEquals("2'", text(card, R.id.card_sound));
		advance(3500);
		assertEquals(0, recorder.state());
		assertEquals("3'", text(card, R.id.card_sound));

		View row = detailRow(card);
		// The mini player starts hidden, shows at half scale while a detail row plays, counts
		// down, and hides when the 4 s run out.
		View player = ((ViewGroup) main.findViewById(R.id.draggable_view)).getChildAt(0);
		assertEquals(View.GONE, player.getVisibility());
		// The detail row plays the same cached file that the card played.
		assertEquals(served, play(row));
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(0.5f, player.getScaleX(), 0);
		advance(1000);
		assertEquals("2", text(player, R.id.video_time));
		advance(3500);
		assertEquals(View.GONE, player.getVisibility());
	}

	@Test
	public void anotherVoiceTappedWhileOneIsPlayingCountsDownAndATapStopsIt() throws Exception {
		// Posts a second voice comment to article 5004 directly and waits for its result before
		// the feed loads.
		final boolean[] posted = { false };
		PostCommantTask post = new PostCommantTask();// a second voice comment, on the fourth card
		post.setPostCommantCallBack(new PostCommantTask.PostCommantCallBack() {
			public void PostCallBack(Error result) {
			}

			public void PostResult(int money) {
				posted[0] = true;
			}
		});
		post.execute("5004", "", "1002", "stubs/apiserver/files/voice1.amr", "3");
		waitFor(() -> posted[0]);
		start(false);
		play(card(voiceCard()));
		card(2);
		View card = card(3);// scrolled on while it plays: the list shows this card in the row view that played
		card.findViewById(R.id.card_sound).performClick();
		// Tapping the other voice creates a second player.
		waitFor(() -> players.size() == 2 && recorder.state() == 2);
		advance(1000);
		assertEquals("2'", text(card, R.id.card_sound));
		// A second tap stops it without creating a new player, and the label goes back to the full
		// 3'.
		card.findViewById(R.id.card_sound).performClick();
		waitFor(() -> recorder.state() == 0);
		assertEquals(2, players.size());
		assertEquals("3'", text(card, R.id.card_sound));
	}

	@Test
	public void scrollingOnWhileAVoicePlaysLeavesItPlaying() throws Exception {
		start(false);
		play(card(voiceCard()));
		for (int p = 2; p <= 5; p++)
			card(p);// the row view that played now shows a card with no voice
		// One second on, playback is still running (state 2) although the row view that played was
		// rebound.
		advance(1000);
		assertEquals(2, recorder.state());
	}

	@Test
	public void aGuestIsSentToLoginAndATakeIsRefusedWhenMissingOrUnderThreeSeconds() throws Exception {
		start(false);
		View card = card(0);
		// A guest's tap opens the sign-in layer and leaves the feed on top.
		card.findViewById(R.id.card_button_record_commant).performClick();
		assertTrue(((SlidingLayer) main.findViewById(R.id.slidingLayer1)).isOpened());
		assertTrue(top() instanceof mainFragment);
		login();
		View v = openRecorder(card(0));
		// Submitting with no take is refused, then a 2 s take is refused as under 3 s, and the
		// recorder page stays open.
		shadowOf(main).clickMenuItem(R.id.action_submit_record);
		assertEquals("请录制声音后在提交", ShadowToast.getTextOfLatestToast());
		record(v, 2000);
		shadowOf(main).clickMenuItem(R.id.action_submit_record);
		assertEquals("声音不能少于３秒", ShadowToast.getTextOfLatestToast());
		assertTrue(top() instanceof RecordSoundFragment);
	}

	@Test
	public void theCountdownShowsAfterFiftySecondsAndTheTakeStopsAtSixty() throws Exception {
		start(true);
		View v = openRecorder(card(0));
		v.findViewById(R.id.record_sound_commant).performClick();
		NumberView number = (NumberView) v.findViewById(R.id.record_NumberView);
		// From the start of recording: at 51 s the countdown is hidden, at 52 s it shows, at 57 s
		// it reads 5, and by 61 s the take has stopped at 60 s with the countdown gone and submit
		// offered.
		advance(51000);
		assertEquals(View.GONE, number.getVisibility());
		advance(1000);
		assertEquals(View.VISIBLE, number.getVisibility());
		advance(5000);
		assertEquals(5, number.mCurrent);
		assertEquals(1, recorder.state());
		advance(4000);
		assertEquals(0, recorder.state());
		assertEquals(View.GONE, number.getVisibility());
		assertEquals("60'", text(v, R.id.textTime));
		assertEquals(View.VISIBLE, v.findViewById(R.id.record_sound_commant_submit).getVisibility());
	}

	@Test
	public void aTakeEndedInTheCountdownHidesItAndTheNextTakeStartsItAgain() throws Exception {
		start(true);
		View v = openRecorder(card(0));
		NumberView number = (NumberView) v.findViewById(R.id.record_NumberView);
		v.findViewById(R.id.record_sound_commant).performClick();
		advance(55000);
		v.findViewById(R.id.record_sound_commant_clear).performClick();
		assertEquals(View.GONE, number.getVisibility());
		v.findViewById(R.id.record_sound_commant).performClick();
		// mCurrent counts up by one each second from 0 once the countdown shows (0 at 52 s, 5 at
		// 57 s above), so 0 here proves that the new take restarted it.
		advance(52000);
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals(0, number.mCurrent);
	}

	@Test
	public void leavingWhileRecordingStopsTheTake() throws Exception {
		SharedPreferencesUtil.SetStartFirstYinDao(RuntimeEnvironment.getApplication());// a later run: no brush guide
		start(true);
		openRecorder(card(0)).findViewById(R.id.record_sound_commant).performClick();
		advance(2000);
		// Back from the recorder returns to the feed and stops the take.
		StartAppTest.pressBack(main);
		assertTrue(top() instanceof mainFragment);
		assertEquals(0, recorder.state());
		// The last minute lets any timer the take set run out after leaving, and a failure then
		// would end the test.
		advance(60000);
	}

	@Test
	public void aRecordingThatCannotBeLoadedSaysSo() throws Exception {
		start(false);
		View card = card(voiceCard());
		// The server stops after the feed has loaded, so fetching the voice fails.
		ApiServer.stop();
		card.findViewById(R.id.card_sound).performClick();
		waitForToast("文件加载失败");
		assertEquals(0, recorder.state());
	}

	void start(boolean login) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Recorder is kept so every test can read its state through its own playback and
		// recording.
		recorder = main.GetAcitvityRecorder();
		if (login)
			login();
		// Waits for more than three cards past the headers, since the tests reach card 3 and
		// beyond.
		waitFor(() -> feed().getAdapter() != null && feed().getAdapter().getCount() > feed().getHeaderViewsCount() + 3);
	}

	/** Signs in as the seed's QQ user 10001, the way the QQ sign-in hands its answer to MainActivity. */
	void login() throws Exception {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", "10001");
		info.put("screen_name", "笑星小王");
		info.put("profile_image_url", "");
		// LoginComple is called directly with the map that the QQ sign-in hands over.
		main.LoginComple(info, SHARE_MEDIA.QZONE);
		waitForToast("登录成功");
	}

	ListView feed() {
		return ((PullToRefreshListView) main.findViewById(R.id.main_refresh_list)).getRefreshableView();
	}

	int voiceCard() {
		// Scans from position 0 for the first article whose Recording is longer than five
		// characters; the seed must hold one.
		for (int p = 0;; p++) {
			Acticle a = (Acticle) feed().getAdapter().getItem(p + feed().getHeaderViewsCount());
			if (a.Recording != null && a.Recording.length() > 5)
				return p;
		}
	}

	/** Row p (after the headers) of a list, scrolled into view. */
	static View row(ListView l, int p) {
		// setSelection brings position p plus the headers into view; the child index then
		// subtracts the first visible position, for example headers 1, p 3 and first visible 4
		// give child 0.
		l.setSelection(p + l.getHeaderViewsCount());
		advance(100);
		return l.getChildAt(p + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	View card(int p) {
		return row(feed(), p);
	}

	Fragment top() {
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_id);
	}

	View openRecorder(View card) {
		card.findViewById(R.id.card_button_record_commant).performClick();
		View v = ((RecordSoundFragment) top()).getView();
		RoboMenu bar = new RoboMenu(main);
		// Builds the options menu the recorder page supplies and checks that its first item is
		// submit, so clickMenuItem has an item to hit.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, bar);
		assertEquals(R.id.action_submit_record, bar.getItem(0).getItemId());
		return v;
	}

	/** Records for ms; MediaRecorder's shadow writes nothing, so the test speaks into the take file. */
	File record(View v, long ms) throws Exception {
		v.findViewById(R.id.record_sound_commant).performClick();
		assertEquals(1, recorder.state());
		File take = null;
		// The new take is the empty file in the external cache; an AMR header plus the current
		// nanoTime makes each take's bytes differ.
		for (File f : main.getExternalCacheDir().listFiles())
			if (f.length() == 0)
				take = f;
		Files.write(take.toPath(), ("#!AMR\n" + System.nanoTime()).getBytes());
		advance(ms);
		// The clear button ends the take, as the state 0 check shows.
		v.findViewById(R.id.record_sound_commant_clear).performClick();
		assertEquals(0, recorder.state());
		return take;
	}

	/** The first comment of the card's article, on its detail page. */
	View detailRow(View card) throws Exception {
		card.findViewById(R.id.card_zan_item_aticle).performClick();
		final ListView list = (ListView) ((Compile_Fragment) top()).getView().findViewById(R.id.Comlile_listview);
		// Waits until the list holds a row beyond its headers and footers, that is at least one
		// comment.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return row(list, 0);
	}

	/** Taps a card's or a row's voice button; answers the file the speaker plays, as fetched from its URL. */
	File play(View v) throws Exception {
		// The voice URL is kept as the tag of the progress view and must point at the app's web
		// server.
		String url = (String) v.findViewById(R.id.card_sound_progress).getTag();
		assertTrue(url, url.startsWith(UILApplication.getWebServerHost()));
		v.findViewById(R.id.card_sound).performClick();
		waitFor(() -> recorder.state() == 2);
		// After playing, the file is looked up in the image loader's disk cache under that URL,
		// and it must be the data source of the newest player.
		File f = DiscCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
		assertEquals(DataSource.toDataSource(f.getAbsolutePath()), last().getDataSource());
		return f;
	}

	ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
