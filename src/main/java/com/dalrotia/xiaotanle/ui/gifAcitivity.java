/*
 * Shows one animated GIF article full screen, with like, favorite, share and comment controls, and
 * slides up to four rows of user comments across it. onCreate reads the Acticle from the intent
 * and downloads the GIF through ImageLoader. It builds a GifDrawable from the disk-cached file and
 * starts MoreCommentTask, whose result reaches moreCFH; moreCFH staggers text() over the four
 * rows, and each row restarts itself when its slide ends. Tapping a voice comment calls webSound,
 * which plays the file through the shared Recorder and drives a countdown through runnableTIme on
 * mhHandler; each row's progress-bar tag ties those callbacks to the recording the row currently
 * shows. Likes, favorites and shares update MainActivity's static maps and the acticle fields, and
 * gif_zan_item_aticle returns the updated acticle to the caller through setResult.
 */
package com.dalrotia.xiaotanle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.Task.FavoriteTask;
import com.dalrotia.xiaotanle.Task.MoreCommentTask;
import com.dalrotia.xiaotanle.Task.PostCommantTask;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.fragment.FavoriteListMoreTask;
import com.dalrotia.xiaotanle.login.UmengShare;
import com.dalrotia.xiaotanle.util.FileUtil;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.util.StringUtils;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.view.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageViewTouch;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Besides click and touch handling, this class receives three results: the comment list (moreCFH),
 * like/favorite/share results (Favorite), and comment posting results (PostCallBack, PostResult).
 */
public class gifAcitivity extends Activity implements View.OnClickListener,
		View.OnTouchListener,FavoriteListMoreTask.MoreCFh,FavoriteTask.Favoritelisetener,PostCommantTask.PostCommantCallBack {

	/**
	 * Four comment rows. Row n is made of txtCommentN, txtLayoutN, imgIconN and txtProgress0N, and
	 * each row is passed as a set to text() and webSound. Each TextView's tag holds the index of
	 * the comment it is showing.
	 */
	private TextView txtComment1;
	private TextView txtComment2;
	private TextView txtComment3;
	private TextView txtComment4;
	/**
	 * Article passed in under "bound_gif". Its Goods and Shares strings are incremented in place,
	 * and it is handed back through setResult.
	 */
	private Acticle acticle;
	private EditText editText;

	private CircularImageView imgIcon1;

	private CircularImageView imgIcon2;

	private CircularImageView imgIcon3;

	private CircularImageView imgIcon4;

	private Button buttonzan;
	private Button buttonshoucang;
	private Button buttonfenxiang;

	private Button acButton;
	private LinearLayout buttoncommant;
	RelativeLayout fanhui_layout;

	private GifImageViewTouch image;
	private ProgressBar progressBar;
	private ProgressBar progressBar2;
	/**
	 * Comment input box. Its visibility decides what a photo tap and the back key do.
	 */
	RelativeLayout commantlayout;
	/**
	 * Toolbar background that photo taps fade in and out.
	 */
	RelativeLayout gifzanlayout;

	private LinearLayout txtLayout1;
	private LinearLayout txtLayout2;
	private LinearLayout txtLayout3;
	private LinearLayout txtLayout4;

	/**
	 * Per-row progress bars. Their tag holds the recording URL of the comment the row shows, and
	 * webSound and runnableTIme compare against it to ignore callbacks for a recording the row has
	 * moved past.
	 */
	private ProgressBar txtProgress01;
	private ProgressBar txtProgress02;
	private ProgressBar txtProgress03;
	private ProgressBar txtProgress04;
	RelativeLayout gifzanlayout_layout;
	private ImageView imageView;

	RelativeLayout gifclick;
	SoundPool sp;// 声明一个SoundPool
	private int music;// 定义一个整型用load（）；来设置suondID
	private int musicComment;// 定义一个整型用load（）；来设置suondID
	private Drawable drawableFavoriteTrue;
	private Drawable drawableFavoriteFlase;

	/**
	 * Comments from MoreCommentTask. This stays null until moreCFH gets a non-null list; text()
	 * and the comment click handlers index into it.
	 */
	private ArrayList<Acticle> acticles;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used for the GIF and the recordings. cacheOnDisk(true) is what lets
	 * DiscCacheUtils.findInCache find the downloaded file afterwards; both loaders read that file
	 * instead of the decoded bitmap.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).considerExifParams(true)
			.resetViewBeforeLoading(true).build();
	/**
	 * Used only for the commenters' avatars in text().
	 */
	DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).considerExifParams(true)
			.resetViewBeforeLoading(true).build();
	/**
	 * One Recorder shared by all four rows, so each call to startPlayback is preceded by stop()
	 * and at most one recording plays.
	 */
	Recorder recorder = new Recorder();
	private UmengShare umengShare = new UmengShare(this);

	/**
	 * html + an image URL + html2 makes a minimal XHTML page that shows that one image at 320x240.
	 */
	public static String html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head><body style=\"margin-left: 0px;margin-top: 0px;margin-right: 0px;\"><img src=\"";
	public static String html2 = "\" width=\"320\" height=\"240\" /></body></html>";
	/**
	 * Carries only the runnableTIme countdown posts; onDestroy clears it.
	 */
	private Handler mhHandler = new Handler();
	
	String URL;
	
	/**
	 * Result code sent with the updated acticle when gif_zan_item_aticle is pressed.
	 */
	public static final int OK=12345678;
	@Override
	protected void onResume() {
		// MobclickAgent.onResume here and MobclickAgent.onPause in onPause are called as a pair so
		// the analytics library can time the visit.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);// 统计时长
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the sounds, stops a playing voice comment and its countdown; the comment rows stop
		// scrolling at the end of their current pass (text() starts no other once finishing).
		sp.release();
		recorder.stop();
		mhHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Both favorite icons are loaded once, and init picks one of them from favoriteMap.
		 drawableFavoriteFlase = getResources().getDrawable(
				R.drawable.zb_shoucang_card);
		drawableFavoriteTrue = getResources().getDrawable(
				R.drawable.zb_shoucang_card_true);
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		music = sp.load(this, R.raw.shuzisound, 1);// 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
		musicComment = sp.load(this, R.raw.ding, 2);// 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级

		// Precondition: the launching intent carries an Acticle under "bound_gif". Without it
		// acticle is null and the loadImage call below throws.
		acticle = (Acticle) getIntent().getSerializableExtra("bound_gif");
		setContentView(R.layout.gif_fragment_layout);
		image = (GifImageViewTouch) findViewById(R.id.imageViewNext1);
		// Kept hidden until a GifDrawable is built, so the user sees the progress bar while the
		// download runs.
		image.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.gif_progress);

		// loadImage with no target view only downloads and decodes. The callbacks below update the
		// progress bar and then switch to the cached file.
		imageLoader.loadImage(acticle.GifUrl, null, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The decoded Bitmap holds a single frame, so it is ignored. The raw file
						// is taken from the disk cache so GifDrawable can animate every frame.
						progressBar.setVisibility(View.GONE);
						File file = DiscCacheUtils.findInCache(
								acticle.GifUrl, imageLoader.getDiskCache());
						if (file != null) {
							try {
								// If the file cannot be read as a GIF, a toast is shown and the
								// method returns, so image stays GONE.
								gifDrawable = new GifDrawable(file);
								
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(gifAcitivity.this, "文件加载失败", Toast.LENGTH_LONG).show();
								return;
							}
							image.setImageDrawable(gifDrawable);
							image.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(gifAcitivity.this, "文件加载失败", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Converts bytes to a percentage. For example, 30 of 120 bytes gives
						// round(100 * 30 / 120) = 25.
						progressBar.setProgress(Math.round(100.0f * current
								/ total));
					}
				});
		
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		txtComment1 = (TextView) findViewById(R.id.gif_test);
		txtComment1.setOnClickListener(this);
		txtComment2 = (TextView) findViewById(R.id.gif_test1);

		txtComment3 = (TextView) findViewById(R.id.gif_test2);

		txtComment4 = (TextView) findViewById(R.id.gif_test3);

		txtComment1.setOnClickListener(this);
		txtComment2.setOnClickListener(this);
		txtComment3.setOnClickListener(this);
		txtComment4.setOnClickListener(this);

		/**
		 * 进度条
		 */
		txtProgress01 = (ProgressBar) findViewById(R.id.Gifprogress01);
		txtProgress02 = (ProgressBar) findViewById(R.id.Gifprogress02);
		txtProgress03 = (ProgressBar) findViewById(R.id.Gifprogress03);
		txtProgress04 = (ProgressBar) findViewById(R.id.Gifprogress04);

		/**
		 * 评论块
		 */
		txtLayout1 = (LinearLayout) findViewById(R.id.txtLayout1); 
		txtLayout2 = (LinearLayout) findViewById(R.id.txtLayout2);
		txtLayout3 = (LinearLayout) findViewById(R.id.txtLayout3);
		txtLayout4 = (LinearLayout) findViewById(R.id.txtLayout4);

		imgIcon1 = (CircularImageView) findViewById(R.id.txtIcon1);

		imgIcon2 = (CircularImageView) findViewById(R.id.txtIcon2);

		imgIcon3 = (CircularImageView) findViewById(R.id.txtIcon3);

		imgIcon4 = (CircularImageView) findViewById(R.id.txtIcon4);

		// Runs after image and acticle are set, because init reads acticle's counts and attaches
		// the tap listener to image.
		init();

		// Comments are fetched in the background for this ArticleId. The list arrives in moreCFH,
		// which starts the rows.
		MoreCommentTask task = new MoreCommentTask();
		task.setMoreCFh(this);
		task.setFlag_gif(true);
		task.execute(acticle.ArticleId);

	}

	private void init() {

		buttonzan = (Button) findViewById(R.id.gif_zan_id);
		// Goods and Shares are strings and are shown exactly as received.
		buttonzan.setText(acticle.Goods);
		buttonzan.setOnClickListener(this);
		/** 初始化*/
		buttonshoucang = (Button) findViewById(R.id.gif_zan_favorite);
		buttonshoucang.setOnClickListener(this);
		buttonfenxiang = (Button) findViewById(R.id.gif_share_layout);
		buttonfenxiang.setText(acticle.Shares);
		buttonfenxiang.setOnClickListener(this);
		progressBar2 = (ProgressBar) findViewById(R.id.gif_brush);
		progressBar2.setOnClickListener(this);

		commantlayout = (RelativeLayout) findViewById(R.id.gif_commant_layout);
		editText = (EditText) findViewById(R.id.gif_editext);

		buttoncommant = (LinearLayout) findViewById(R.id.gif_button_commant);
		//背景
		gifzanlayout = (RelativeLayout) findViewById(R.id.gif_background_layout); 

		buttoncommant.setOnClickListener(this);
		gifclick = (RelativeLayout) findViewById(R.id.gifClick);

		gifzanlayout_layout = (RelativeLayout) findViewById(R.id.gifzanlayout_layout);
		acButton = (Button) findViewById(R.id.gif_zan_item_aticle);
		acButton.setOnClickListener(this);
		// Both panels route to onTouch, which consumes every touch on them.
		gifzanlayout_layout.setOnTouchListener(this);
		fanhui_layout = (RelativeLayout) findViewById(R.id.fanhui_layout);
		fanhui_layout.setOnTouchListener(this);
		
		 // favoriteMap is null-checked here, but GoodsMap below is read directly, so it must
		 // already exist.
		 if (MainActivity.favoriteMap != null
					&&MainActivity.favoriteMap
					.containsKey(acticle.ArticleId)) {
				buttonshoucang
						.setCompoundDrawablesWithIntrinsicBounds(
								drawableFavoriteTrue, null, null, null);
			} else {
				buttonshoucang
						.setCompoundDrawablesWithIntrinsicBounds(
								drawableFavoriteFlase, null, null, null);
			}

			// If GoodsMap already holds this article, the like button starts disabled, so each
			// article can be liked once while its id stays in the map.
			if (MainActivity.GoodsMap
					.containsKey(acticle.ArticleId)) {
				buttonzan.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.zb_zan_card_true, 0, 0, 0);
				buttonzan.setEnabled(false);
			} else {
				buttonzan.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.zb_zan_card, 0, 0, 0);
				buttonzan.setEnabled(true);
			}

		imageView = (ImageView) findViewById(R.id.gif_fanhui);
		imageView.setOnClickListener(this);

		image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// A tap handles three states in order: if the comment box is open, it hides the
				// keyboard and closes the box; if the toolbar is hidden, it fades the toolbar in
				// over 600 ms; otherwise it fades the toolbar out.
				if (commantlayout.getVisibility() == View.VISIBLE) {
					hideChateditToken(editText);
					commantlayout.setVisibility(View.GONE);
				} else if (gifzanlayout.getVisibility() == View.GONE) {
					ObjectAnimator
							.ofFloat(gifzanlayout, "alpha", 0f, 1f)
							.setDuration(600).start();
					gifzanlayout.setVisibility(View.VISIBLE);
				} else {
					// The toolbar goes GONE only in onAnimationEnd, so it stays visible while its
					// alpha falls to 0; setting GONE first would cut the fade short.
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator arg0) {
							gifzanlayout.setVisibility(View.GONE);
							
						}
						
						@Override
						public void onAnimationCancel(Animator arg0) {
							
						}
					});
					animatorSet.play(ObjectAnimator.ofFloat(gifzanlayout,
							"alpha", 1f, 0f).setDuration(600));
					animatorSet.start();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.gif_fanhui:
			finish();
			break;
		case R.id.gif_zan_id:

			// Liking has no login check and sends the current UserLogin's UserId with the "good"
			// action.
			FavoriteTask task = new FavoriteTask(this);
			task.execute("good", acticle.ArticleId,
					UserLogin.getUserLogin(this).UserId);
			
			// Goods must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException. For example, "12" becomes 13: the toast shows 13 and the
			// button text becomes "13".
			int count = Integer.valueOf(acticle.Goods);
			count++;
			Toast.makeText(v.getContext(), "成功了，你是第" + count + "个点赞的笑友", Toast.LENGTH_LONG).show();
			((Button) v).setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.zb_zan_card_true, 0, 0, 0);
			// Recording the like here is what makes init disable the button the next time this
			// article opens.
			MainActivity.GoodsMap.put(acticle.ArticleId, true);
			v.setEnabled(false);
			acticle.Goods=String.valueOf(count);
			((TextView) v).setText(acticle.Goods);
			break;
		case R.id.gif_zan_favorite:
			// 收藏
			if (UserLogin.isLogin(this)) {
				if (MainActivity.favoriteMap
						.containsKey(acticle.ArticleId)) {
					FavoriteTask task2 = new FavoriteTask(this);
					task2.execute("cancel_favorite", acticle.ArticleId,
							UserLogin.getUserLogin(this).UserId);

					((Button) v).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.zb_shoucang_card, 0, 0, 0);
					MainActivity.favoriteMap
							.remove(acticle.ArticleId);
					Toast.makeText(this, "取消收藏", Toast.LENGTH_LONG).show();

				} else {

					FavoriteTask task2 = new FavoriteTask(this);
					task2.execute("favorite", acticle.ArticleId,
							UserLogin.getUserLogin(this).UserId);

					((Button) v).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.zb_shoucang_card_true, 0, 0, 0);
					MainActivity.favoriteMap.put(acticle.ArticleId,
								true);
					Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "想要爽  ！请登录", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.gif_zan_item_aticle:
			// Returns the activity's own intent with the mutated acticle under "acticle" and
			// result code OK, so the caller can read the new Goods and Shares.
			Intent intent = getIntent();
			intent.putExtra("acticle", acticle);
			setResult(OK, intent);
			finish();

			break;

		case R.id.gif_share_layout:
			// The shared text is Title followed by the share host and ArticleId, and the link is
			// the host plus ArticleId.
			umengShare.share(acticle.SubjectPic, acticle.Title
					+ UILApplication.GetShareServerHost()
					+ acticle.ArticleId, UILApplication
					.GetShareServerHost() + acticle.ArticleId, 0,v, new UmengShare.shareCallBack() {

				@Override
				public void shareBack(View v,int position) {

					// The inner v is the view the share callback passes back. Its text is set to
					// the incremented Shares, and, as with Goods, the count must be numeric.
					FavoriteTask task2 = new FavoriteTask(
							gifAcitivity.this);
					task2.execute("share", acticle.ArticleId,
							UserLogin.getUserLogin(gifAcitivity.this).UserId);

					int count = Integer.valueOf(acticle.Shares);
					count++;
					acticle.Shares=String.valueOf(count);
					((TextView) v).setText(acticle.Shares);

				}
			});

			break;
		case R.id.gif_brush:
			// 刷
			if (SharedPreferencesUtil.IsCommant(this)) {
				if (!UserLogin.isLogin(this)) {
					Toast.makeText(gifAcitivity.this, "想要爽  ！请登录", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			commantlayout.setVisibility(View.VISIBLE);
			editText.setText("");
			editText.requestFocus();

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED brings the keyboard up for the freshly focused, emptied field.
			inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

			break;
		case R.id.gif_button_commant:// 提交

			// The text is read into commant before the field is cleared below, so clearing does
			// not affect what is posted.
			String commant = editText.getText().toString();
			commant = replaceBlank(commant);
			// replaceBlank returns "" for null and strips all whitespace, so the length counts
			// visible characters only. For example, "a b c d" becomes "abcd", length 4, and is
			// rejected.
			if (commant == null||commant.equals("")||commant.length()<5) {
				Utility.showToast(v.getContext(), "亲，请发一些多于５个字的好玩评论呗", Toast.LENGTH_LONG);
				return;
			}
			
			if (isUglyComment(commant)) {
				Utility.showToast(v.getContext(), "亲，不要发这种重复字过多的评论", Toast.LENGTH_LONG);
				return;
			}
			
				// The UI is closed and the success toast shown before PostCommantTask runs; any
				// reward reported by the server arrives later in PostResult.
				SharedPreferencesUtil.PutCommant(this);
				 
				editText.setText("");
				// The "ding" plays only when getSoundPostion returns false.
				if (!SharedPreferencesUtil.getSoundPostion(this)) {
					sp.play(musicComment, 1, 1, 0, 0, 1);// 播放音乐
				}
				commantlayout.setVisibility(View.GONE);
				Toast.makeText(this, "提交成功", Toast.LENGTH_LONG)
						.show();
				hideChateditToken(editText);
				
				PostCommantTask post = new PostCommantTask();
				post.setPostCommantCallBack(this);
				post.setContext(v.getContext());
				post.execute(acticle.ArticleId,
						commant,
						UserLogin.getUserLogin(
								(Activity) v.getContext())
								.UserId);
		
			break;
		case R.id.gif_test:// 评论点击

			// No tag until the row has shown its first comment, and never on a row with no comment.
			if (v.getTag() == null)
				break;
			// The tag is the comment index that text() last assigned to this row. A Recording
			// longer than 5 characters marks a voice comment, the same test text() uses.
			int postion = (Integer) v.getTag();
			if (acticles.get(postion).Recording != null
					&& acticles.get(postion).Recording.length() > 5) {
				webSound(recorder, txtProgress01,
						acticles.get(postion).Recording, imageLoader, options,
						txtComment1,postion);
			}
			break;
		case R.id.gif_test1:// 评论点击

			if (v.getTag() == null)
				break;
			int postion1 = (Integer) v.getTag();
			if (acticles.get(postion1).Recording != null
					&& acticles.get(postion1).Recording.length() > 5) {
				webSound(recorder, txtProgress02,
						acticles.get(postion1).Recording, imageLoader, options,
						txtComment2,postion1);
			}
			break;
		case R.id.gif_test2://评论点击

			if (v.getTag() == null)
				break;
			int postion2 = (Integer) v.getTag();
			if (acticles.get(postion2).Recording != null
					&& acticles.get(postion2).Recording.length() > 5) {
				webSound(recorder, txtProgress03,
						acticles.get(postion2).Recording, imageLoader, options,
						txtComment3,postion2);
			}
			break;
		case R.id.gif_test3:// 评论点击

			if (v.getTag() == null)
				break;
			int postion3 = (Integer) v.getTag();
			if (acticles.get(postion3).Recording != null
					&& acticles.get(postion3).Recording.length() > 5) {
				webSound(recorder, txtProgress04,
						acticles.get(postion3).Recording, imageLoader, options,
						txtComment4,postion3);
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes an open comment box first; only a second press leaves the activity.
		if (commantlayout.getVisibility() == View.VISIBLE) {
			commantlayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true only when hideSoftInputFromWindow reports that the keyboard was showing and is
	 * now hidden.
	 */
	private boolean hideChateditToken(EditText v) {
		boolean hided = false;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			hided = true;
		}
		return hided;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on gifzanlayout_layout and fanhui_layout, so the
		// events are handled there and go no further.
		return true;
	}

	/**
	 * Static and usable on its own. Null gives "", and every whitespace run is removed, so "a
	 * b\nc" becomes "abc".
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The \s* alternative matches any whitespace run, which already covers the tab, CR and
			// LF alternatives.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	// 前几个字中有某个字后面紧跟着重复3次以上，或评论太短，视为不合格评论
	private boolean isUglyComment(String comment) {
		// Anything under 5 characters counts as ugly on its own, so "haha" is rejected here even
		// before the repeat check.
		if (comment.length() < 5) {
			return true;
		}
		String lastChar = null;
		// Only the first six positions, i = 0..5, are tested, and never the last character, since
		// a repeat needs at least one character after it.
		for (int i = 0; i <= 5 && i < comment.length() - 1; i++) {
			String c = comment.substring(i, i + 1);
			// Consecutive equal characters are tested once. For "haaaab", i=0 'h' finds 0 repeats;
			// i=1 'a' counts a, a, a = 3 and returns true; i=2 and i=3 are skipped because they
			// equal lastChar.
			if (!c.equals(lastChar)) {
				if (hasSameChar(comment, c, i + 1) >= 3) {
					return true;
				}
				lastChar = c;
			}
		}
		return false;
	}

	// 从start开始统计连续等于c的字数（跳过空白）
	private int hasSameChar(String comment, String c, int start) {
		int count = 0;
		// Counting stops at the first non-blank character that differs from c, and blanks are
		// skipped. From start 1 in "a a a b", it counts 2 before 'b'. On the submit path,
		// whitespace is already gone.
		for (int i = start; i < comment.length(); i++) {
			String next = comment.substring(i, i + 1);
			if (next.trim().length() > 0) {
				if (!next.equals(c)) {
					return count;
				}
				count++;
			}
		}
		return count;
	}

	@Override
	public void moreCFH(ArrayList<Acticle> reActicles, int count) {

		// A null list leaves the rows empty. acticles stays null, and the comment click handlers
		// skip a row until text() has tagged it.
		if (reActicles == null ) {
			return;
		}
		acticles = reActicles;
		if (acticles.size() >= 1) {
		}
		if (acticles.size() >= 2) {
		}

		if (acticles.size() >= 3) {
		}
		if (acticles.size() >= 4) {
		}
		// Each row starts only if enough comments exist. Rows start at 1000 ms, 700+1000 = 1700
		// ms, 1200+1000 = 2200 ms and 2000+1000 = 3000 ms, so they enter the screen one after
		// another.
		if (acticles.size() >= 1) {

			// These posts go to fresh Handlers, not mhHandler, so onDestroy does not remove them;
			// text() checks isFinishing before doing anything.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					text(txtComment1, 0, 0, txtLayout1,imgIcon1,txtProgress01);
				
				}
			}, 1000);

		}
		if (acticles.size() >= 2) {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							text(txtComment2, 1, 1,txtLayout2,imgIcon2,txtProgress02);
						
						}
					}, 1000);
					
				}
			}, 700);

		}
		if (acticles.size() >= 3) {
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							text(txtComment3, 2,2,txtLayout3,imgIcon3,txtProgress03);
							
						}
					}, 1000);
					
				}
			}, 1200);
			
		}
		if (acticles.size() >= 4) {
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							text(txtComment4, 3, 3,txtLayout4,imgIcon4,txtProgress04);
							
						}
					}, 1000);
					
				}
			}, 2000);
			
		}

	}

	/**
	 * Built from the disk-cached GIF in onCreate and shown in image.
	 */
	GifDrawable gifDrawable;
	@Override
	public void Favorite(int money) {

		// Callback from FavoriteTask: shows the coin-reward toast animation for money, with empty
		// animation hooks.
		Utility.showToastMoney(gifAcitivity.this, money,
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});	
	}
	


		@Override
		public void PostCallBack(Error error) {
			
		}

		@Override
		public void PostResult(int money) {
			// Zero or a negative amount shows nothing; only a positive reward gets the animation.
			if (money >= 1) {
				Utility.showToastMoney(gifAcitivity.this, money,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {

							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {

							}
						});
			}
			
		}
	/**
	 * Shows comment i in one of the four rows and slides it across the screen. Each row cycles
	 * through every fourth comment, starting at ipostion. With 10 comments, the row at ipostion 1
	 * shows 1, 5, 9, then wraps to 1 again. The cycle restarts from onAnimationEnd, so it keeps
	 * going until the activity finishes.
	 */
	public void text(final TextView t, final int i,final int ipostion,final LinearLayout layout,final ImageView img,final ProgressBar prgreBar) {
		// This stops the self-restarting chain once the activity is finishing.
		if (isFinishing())
			return;

		// i is always below acticles.size(): moreCFH starts row n only when size > n, and the
		// chain moves to i+4 only when size > i+4.
		String comment = acticles.get(i).Comment;

		imageLoader .displayImage(acticles.get(i).UserIcon, img, options2);
		// Replacing the tag here is how webSound and runnableTIme notice that the row has moved
		// on; their callbacks compare the URL against this tag and do nothing on mismatch.
		prgreBar.setTag(acticles.get(i).Recording);
		t.setTag(i);
		prgreBar.setVisibility(View.GONE);
		
		
		// Voice rows show Time followed by an apostrophe on the record background and size to
		// their content. Text rows show the comment on a transparent background.
		if (acticles.get(i).Recording != null
				&& acticles.get(i).Recording.length() > 5) {
			t.setBackgroundResource(R.drawable.record_gif_background);
			t.setText(acticles.get(i).Time+"'");
			layout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		} else {
			t.setBackgroundColor(Color.parseColor("#00000000"));
			// The width is the measured comment text plus imgIcon1's width; imgIcon1 is used for
			// every row.
			layout.getLayoutParams().width = ((int) t.getPaint().measureText(
					comment))+imgIcon1.getWidth();
			t.setText(comment);

		}
		layout.requestLayout();
		// The layout starts at the screen width, just off the right edge, and ends left of x=0 by
		// the Comment text width plus imgIcon1's width. For a 720 px screen, 300 px text and 60 px
		// icon, it moves from 720 to -360, that is 1080 px in 5000 ms.
		int wight = getWindowManager().getDefaultDisplay().getWidth();
		ObjectAnimator move = ObjectAnimator.ofFloat(layout, "translationX",
				wight, -t.getPaint().measureText(comment)+-imgIcon1.getWidth());
		
		// Returning input unchanged is a linear interpolator, so the row moves at constant speed.
		move.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}

		});
		move.setDuration(5000);
		move.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// With 6 comments, the row at ipostion 1 shows 1, then 5 because 6 > 5, then wraps
				// to 1 because 6 > 9 fails.
				if (acticles.size() > i + 4) {
					text(t, i + 4,ipostion,layout,img,prgreBar);
				} else {
					text(t,ipostion,ipostion,layout,img,prgreBar);
				}

			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		move.start();

	}
	
	public void webSound(final Recorder recorder, final ProgressBar progressBar,
			final String url, final ImageLoader imageLoader,
			final DisplayImageOptions options, final TextView textView,final int postion) {
		
		// The recording is fetched through ImageLoader only to place it in the disk cache. Each
		// callback first checks that imageUri still equals the row's tag.
		imageLoader.loadImage(url, null, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (imageUri.equals(progressBar.getTag().toString())) {

							// Progress is set to 3 so the bar shows a sliver as soon as loading
							// starts.
							progressBar.setProgress(3);
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// This branch uses the disk cache as the source. If the file is there, it
						// stops any playback, plays the file and starts the countdown; otherwise
						// it shows a toast.
						if (imageUri.equals(progressBar.getTag())) {
							recorder.stop();
							progressBar.setVisibility(View.GONE);
							File file = DiscCacheUtils.findInCache(
									imageUri, ImageLoader.getInstance()
											.getDiskCache());
							if (file != null) {
								// runnableTIme is one shared instance, so its pending post is
								// removed before it is reconfigured, and only one countdown chain
								// runs.
								mhHandler.removeCallbacks(runnableTIme);
								recorder.stop();
								recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
								
									@Override
									public void onStateChanged(int state) {
										// When the Recorder reports state 0, the countdown posts
										// are removed.
										if (state == 0) {
											mhHandler.removeCallbacks(runnableTIme);
										}
										
									}
									
									@Override
									public void onError(int error) {
										
									}
								});
								recorder.startPlayback(
										file.getAbsolutePath());
								runnableTIme.setProgressBar(progressBar);
								runnableTIme.setTextview(textView);
								runnableTIme.setUrl(imageUri);
								runnableTIme.mRecorder=recorder;
								// Time must be an integer string. The countdown shows Time minus
								// the recorder's progress.
								runnableTIme.time=Integer.valueOf(acticles.get(postion).Time.toString());
								mhHandler.post(runnableTIme);
							} else {
								Toast.makeText(gifAcitivity.this, "文件加载失败", Toast.LENGTH_LONG)
										.show();
							}
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The success path plays the cached file but does not start the countdown.
						if (imageUri.equals(progressBar.getTag())) {
							
							recorder.stop();
							progressBar.setVisibility(View.GONE);
							File file = DiscCacheUtils.findInCache(
									imageUri, ImageLoader.getInstance()
											.getDiskCache());
							if (file != null) {
								recorder.stop();
								recorder.startPlayback(
										file.getAbsolutePath());
							
							} else {
								Toast.makeText(gifAcitivity.this, "文件加载失败", Toast.LENGTH_LONG)
										.show();
							}
						}
					}

				});
}
	
	/**
	 * Each run reposts itself after 1000 ms while url still matches the row's tag and shows the
	 * remaining time. For example, time 8 and progress 3 show "5'".
	 */
	public RunableTIme runnableTIme=new RunableTIme() {
		
		@Override
		public void run() {

				// When text() gives the bar a new tag, run neither reposts nor updates the text,
				// so the chain ends by itself.
				if (url.equals(progressBar.getTag())) {
					mhHandler.postDelayed(runnableTIme, 1000);
					textView.setText(time-mRecorder.progress()+"'");
				}
			
		}
	};

/**
 * Holds the countdown state: the row's bar and text, the URL, the total time and the recorder. Its
 * own run is empty; runnableTIme overrides it. mRecorder and time are assigned directly because
 * they have no setters.
 */
public class RunableTIme implements Runnable
{
	public ProgressBar progressBar;
	public TextView textView;
	public String url;
	public int time;
	public Recorder mRecorder;
	
	public void setUrl(String s){
		url=s;
	}
	public void setProgressBar(ProgressBar progressBar){
		this.progressBar=progressBar;
	}
	public void setTextview(TextView t){
		textView=t;
	}

	@Override
	public void run() {
		
	}
	
}

/**
 * Saves the GIF only after the GIF has been downloaded, since it copies the disk-cached file
 * rather than downloading again.
 */
public void gifDwonLoder(View view){
	File file = DiscCacheUtils.findInCache(acticle.GifUrl,imageLoader.getDiskCache());
	if (file != null) {
		if (FileUtil.isSDWriteable()) {
			if (FileUtil.getExternalStoragePath()!=null) {
				// The XiaoTanLeGif folder is created only when external storage reports a path.
				File gifFolder=new File(FileUtil.getExternalStoragePath()+"/XiaoTanLeGif");
				if (!gifFolder.exists()) {
					gifFolder.mkdirs();
				}
			}
			if (FileUtil.isFileExist(file.getAbsolutePath())) {
				try {
					// The file is named by the current time to the second (yyyyMMddHHmmss plus
					// ".GIF"), so two saves within the same second produce the same path.
					String newFilePath = FileUtil.getExternalStoragePath()+"/XiaoTanLeGif/"
							+ StringUtils.formatDateTime(new Date(),
									"yyyyMMddHHmmss") + ".GIF";
					FileUtil.copyFile(
							file.getAbsolutePath(),newFilePath);
					
					
			        Uri localUri = Uri.fromFile(new File(newFilePath));  
			        // The media-scanner broadcast makes the copied file show up in the gallery.
			        Intent localIntent = new Intent(
			                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);  
			        sendBroadcast(localIntent);  
			        
			        Utility.showToast(this, "已保存在图库中\n并且保存到SdCard下的"+newFilePath, Toast.LENGTH_SHORT);
				} catch (IOException e) {
					Utility.showToast(this, "保存失败", Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
		}else{
			Utility.showToast(this, "没有sdcard", Toast.LENGTH_LONG);
		}
	}else {
		Utility.showToast(this, "GIF加载成功后才能下载哦亲！", Toast.LENGTH_LONG);
	}
	
}
}
