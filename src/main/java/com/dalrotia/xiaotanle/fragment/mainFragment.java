/*
 * Shows the main article feed: a pull-to-refresh list with a submission header row, where a native
 * ad row is placed fifth in each loaded page while ads remain. A second "travel" mode cycles a
 * random date every 20 ms between a fixed start date and today. Tapping the date panel freezes
 * that date, and the list then loads articles for it. Scrolling swaps the date text in a two-child
 * flipper header. A one-time guide overlay is attached through WindowManager. The UI thread and
 * pool runnables share flagTime, flagChuanYue, flagAnimation, adIndex and list; list contents are
 * replaced only through the handler on the UI thread.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.adapter.mainListViewAdapater;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.util.HttpRequest2;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;
import com.dalrotia.xiaotanle.util.Util;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.viewhold.Hold;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class mainFragment extends BaseFragment implements OnClickListener {
	private RelativeLayout chuanyue;
	private TextView Day;
	private TextView Month;
	private RelativeLayout TimeLayout;
	private Button cyButton;
	private ProgressBar chuanyue_current_progressbar;
	private Button zxButton;
	/**
	 * Built without a Looper argument, so posts run on the looper of the thread that constructs
	 * the fragment; notifiListview relies on this to reach the list from pool threads.
	 */
	private Handler handler = new Handler();
	private long curtime;
	/**
	 * Index of the next entry in UILApplication.dianleNativeAds to insert; reset to 0 by sinitData
	 * and advanced after each placed ad.
	 */
	private int adIndex = 0;
	/**
	 * True whenever no guide overlay is attached to the window manager; onDestroy reads it to
	 * decide whether to remove the overlay.
	 */
	private boolean guideHidden = true;
	private ViewFlipper flipper;
	LinearLayout linearLayou;
	WindowManager wManager;
	PullToRefreshListView pullToRefreshListView;
	private View view_head;
	/**
	 * False while a show or hide animation of the travel panel runs; the travel button ignores
	 * clicks until an animation end listener sets it back to true.
	 */
	private boolean flagAnimation = true;

	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * The saved scroll position is read before init() so that sinitData can restore it once the
	 * adapter is set.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		if (SharedPreferencesUtil.getSavePostion(getActivity())) {
			saveFlag = true;
			int[] savedPosition = SharedPreferencesUtil.getSavepostion(getActivity());
			postionfist = savedPosition[0];
			postioncount = savedPosition[1];
		}
		init();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Shows the travel overlay and scales in the progress bar, then shows the date panel 500 ms
	 * later. It starts the date shuffle; flagAnimation is set back to true when animationScaly2
	 * finishes.
	 */
	public void ChuanYue() {
		flagAnimation = false;
		chuanyue.setVisibility(View.VISIBLE);
		chuanyue_current_progressbar.setVisibility(View.VISIBLE);
		animationScaly(chuanyue_current_progressbar);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				TimeLayout.setVisibility(View.VISIBLE);
				animationScaly2(TimeLayout);

			}
		}, 500);
		// On first use startLong is still 0, so the test short-circuits before endLong, still
		// null, would be unboxed.
		if (startLong == 0 || endLong == 0) {
			startLong();
		}
		ChunYueTime();
	}

	// Random value strictly between begin and end
	private static long random(long begin, long end) {
		// Example: begin 1000 and end 1010 with Math.random() at 0.55 gives 1000 + 5 = 1005; a
		// draw below 0.1 truncates to 1000 and is retried.
		long rtn = begin + (long) (Math.random() * (end - begin));
		if (rtn == begin || rtn == end) {
			return random(begin, end);
		}
		return rtn;
	}

	/**
	 * Boxed and null until startLong() fills both bounds.
	 */
	Long endLong;
	long startLong;

	private long dateCurrent;

	/**
	 * Each 20 ms tick draws a date, shows its month and day, and posts the next tick, but only
	 * while flagTime is true. Clearing flagTime ends the chain at the next tick, and dateCurrent
	 * keeps the last shown value for INitChuanYue.
	 */
	public void ChunYueTime() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (flagTime) {
					long date = random(startLong, endLong);
					dateCurrent = date;
					// Both formatters use the default locale and time zone, matching the parse in
					// startLong().
					SimpleDateFormat monthFormat = new SimpleDateFormat(
							"MM");
					SimpleDateFormat dayFormat = new SimpleDateFormat(
							"dd");
					Date shownDate = new Date(date);
					Month.setText(monthFormat.format(shownDate));
					Day.setText(dayFormat.format(shownDate));
					ChunYueTime();
				}
			}
		}, 20);

	}

	/**
	 * Sets the shuffle range: the lower bound is midnight of the fixed date in the default time
	 * zone, and the upper bound is Util.parseDateYHD of the current time.
	 */
	private void startLong() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(System.currentTimeMillis());
		Date from = null;
		endLong = Util.parseDateYHD(d.getTime());
		try {
			from = sdf.parse("2014-03-06");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		startLong = from.getTime();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_fragment, container, false);
		view_head = inflater.inflate(R.layout.submission, null, false);
		view_head.findViewById(R.id.submission_head_layout)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// A tap on the header opens fragment 4 for logged-in users; otherwise it
						// opens the login screen.
						if (UserLogin.isLogin(getActivity())) {
							CallFragment(4, null);
						} else {
							ActivityListener.OpenLogin();
						}

					}
				});
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.main_refresh_list);
		listview = pullToRefreshListView.getRefreshableView();
		// The header is added here, before sinitData calls setAdapter, because older ListView
		// versions reject headers added after an adapter is set.
		listview.addHeaderView(view_head);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// In travel mode a pull restarts the date shuffle instead of loading, and
						// notifiListview ends the pull spinner. Otherwise the rows from index 0
						// are reloaded on the pool.
						if (flagChuanYue) {
							flagTime = true;
							ChuanYue();
							cyButton.setText("取消");
							notifiListview();
						} else {
							pool.run(new runableLoginCache(0), false);
						}

					}
				});
		flipper = (ViewFlipper) view.findViewById(R.id.main_viewflipper);
		chuanyue = (RelativeLayout) view.findViewById(R.id.chuanyueid);
		// Returning true consumes every touch on the overlay, so the list beneath cannot be
		// scrolled or tapped while travelling.
		chuanyue.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		cyButton = (Button) view.findViewById(R.id.main_chuanyue);
		zxButton = (Button) view.findViewById(R.id.main_zuixin);
		zxButton.setOnClickListener(this);
		Day = (TextView) view.findViewById(R.id.main_day);
		cyButton.setOnClickListener(this);
		Month = (TextView) view.findViewById(R.id.main_month);
		TimeLayout = (RelativeLayout) view
				.findViewById(R.id.chuanyue_layout_time);
		TimeLayout.setOnClickListener(this);
		chuanyue_current_progressbar = (ProgressBar) view
				.findViewById(R.id.chuanyue_current_progressbar);
		flipper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flipper.setDisplayedChild(1);

			}
		});
		return view;
	}

	public void RestNewPull() {
		pullToRefreshListView.setPullLabel("下拉刷新…");// 下拉刷新
		pullToRefreshListView.setRefreshingLabel("正在载入…");// 正在刷新...
		pullToRefreshListView.setReleaseLabel("放开后刷新…");// 释放刷新
	}

	public void RestchuanyuePull() {
		pullToRefreshListView.setPullLabel("下拉穿越…");// 下拉刷新
		pullToRefreshListView.setReleaseLabel("放开后继续穿越…");// 释放刷新
		pullToRefreshListView.setRefreshingLabel("正在穿越中…");// 正在刷新...
	}

	public void onResume() {
		super.onResume();
		ActivityListener.CallhideActionBar();

	}

	/**
	 * With a saved position the saved-position load is used; otherwise the plain load runs.
	 */
	private void init() {
		if (saveFlag) {
			SaverunTask();
		} else {
			runTask();
		}

	}

	@Override
	protected void sinitData(ActicleList acticleList) {
		// More than 5 articles are required so the ad can go in at index 4 as the fifth row;
		// adIndex restarts at 0 so the first ad is used.
		if (acticleList != null && acticleList.result.size() > 5) {
			adIndex = 0;
			list = acticleList.result;

			if (UILApplication.dianleNativeAds != null) {
				if (UILApplication.uilApplication.dianleNativeAds.size() >= 1) {
					Acticle mActicle = new Acticle();
					mActicle.UserNick = UILApplication.dianleNativeAds.get(adIndex).name;
					mActicle.UserImage = UILApplication.dianleNativeAds
							.get(adIndex).icon;
					mActicle.Title = UILApplication.dianleNativeAds.get(adIndex).text;
					mActicle.ArticleId = UILApplication.dianleNativeAds
							.get(adIndex).ad_id;
					mActicle.SubjectPic = UILApplication.dianleNativeAds
							.get(adIndex).banner;
					mActicle.Dflag = true;
					list.add(4, mActicle);
					adIndex++;
				}
			}

			// The adapter is built after the ad insert, so the ad row is part of the list it
			// shows.
			adapater = new mainListViewAdapater(this, list, options,
					options1, imageLoader, animateFirstDisplayListener,
					true, getActivity(), FavoriteMap, GoodsMap);

			if (list == null || list.size() == 0) {

				Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG)
						.show();
			} else {
				// Seeding curtime with the first row's time keeps onScrooltitleAnimation from
				// flipping the header until a row with a different time reaches the top.
				if (curtime == 0) {
					curtime = list.get(0).Pubtime;
				}
				// The guide overlay is shown once per install; guideHidden stays false until the overlay
				// is removed.
				if (!SharedPreferencesUtil
						.getStartFirstYinDaocon(getActivity())) {
					guideHidden = false;
					ActivityListener.setFlagWindow(guideHidden);
					windowView();
					SharedPreferencesUtil.SetStartFirstYinDao(getActivity());
				}

				ActivityListener.GoneProgress();

			}

			listview.setAdapter(adapater);
			// Restores the saved first visible row once the saved rows are all in the new list.
			if (saveFlag && postioncount <= list.size()) {
				listview.setSelection(postionfist);
			}

		} else {
			Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
		}
		// 滑动监听
		listview.setOnScrollListener(this);
	}

	@Override
	protected void MoreData(ActicleList acticleList) {
		// Cleared first, so another page can be requested even when this response is empty.
		isGetMore = false;
		// At least 5 rows keep add(4, ...) in range; adIndex < size stops once every ad has been placed.
		if (acticleList != null && acticleList.result != null && acticleList.result.size() >= 5 && UILApplication.dianleNativeAds != null) {
			if (UILApplication.uilApplication.dianleNativeAds.size() >= 1
					&& adIndex < UILApplication.dianleNativeAds.size()) {
				Acticle mActicle = new Acticle();
				mActicle.UserNick = UILApplication.dianleNativeAds.get(adIndex).name;
				mActicle.UserImage = UILApplication.dianleNativeAds.get(adIndex).icon;
				mActicle.Title = UILApplication.dianleNativeAds.get(adIndex).text;
				mActicle.ArticleId = UILApplication.dianleNativeAds
						.get(adIndex).ad_id;
				mActicle.SubjectPic = UILApplication.dianleNativeAds
						.get(adIndex).banner;
				mActicle.Dflag = true;
				acticleList.result.add(4, mActicle);
				adIndex++;
			}
		}
		// Rows are appended after the ad insert, so the ad lands as the fifth row of the new page.
		if (acticleList != null && acticleList.result != null)
			list.addAll(acticleList.result);
		adapater.notifyDataSetChanged();
	}

	@Override
	protected void MoreRequset() {
		// The date comes from the adapter row five from the end, clamped at 0, minus one day.
		// Example: 40 rows gives item 35, and its Pubtime T becomes T − 86,400,000 ms.
		runTaskMore(
				UILApplication.getWebServerHost()
						+ "?json=gender/category_article_list&IsRecord=true&date=",
				adapater.getItem(Math.max(adapater.getCount() - 5, 0)).Pubtime - (24 * 60 * 60 * 1000));
	}

	@Override
	protected void cache(int flag, int size) {
		// Flag 1 merges fresh data into rows from size on, and flag 0 reloads from row 0; any
		// other flag only clears the queue.
		pool.removeQueueRunners();
		if (flag == 1) {
			pool.run(new runableMore(size), false);
		} else if (flag == 0) {
			pool.run(new runableLoginCache(0), false);
		}
	}

	/**
	 * Pool runnables call this, and onRefreshComplete and notifyDataSetChanged must run on the UI
	 * thread, so the work is posted to handler.
	 */
	private void notifiListview() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				isGetMore = false;

				pullToRefreshListView.onRefreshComplete();
				adapater.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onScrooltitleAnimation(AbsListView view, int firstVisibleItem) {
		// Header rows are subtracted to map the list view position to a list index. Example: with
		// one header, position 3 is list row 2, and position 0 (the header) clamps to row 0.
		firstVisibleItem = Math.max(0, firstVisibleItem - listview.getHeaderViewsCount());
		if (list != null && list.size() > firstVisibleItem
				&& list.get(firstVisibleItem).Pubtime != null
				&& list.get(firstVisibleItem).Pubtime != curtime) {

			curtime = list.get(firstVisibleItem).Pubtime;
			// The flipper has two children, and abs(displayed − 1) picks the hidden one (0 → 1, 1
			// → 0). Its text is set before it is shown so the flip reveals the new date.
			int hiddenChild = Math.abs(flipper.getDisplayedChild() - 1);
			String headFormat = getResources()
					.getString(R.string.zb_head_text);
			String headText = String.format(headFormat,
					Util.paresDateString(curtime));
			((TextView) flipper.getChildAt(hiddenChild)).setText(headText);
			flipper.setDisplayedChild(hiddenChild);
		}
	}

	public void onPause() {
		// Persists the first visible row and the row count so that onActivityCreated can restore
		// them on the next start.
		SharedPreferencesUtil.setSavepsotion(getActivity(), postionfist,
				postioncount);
		super.onPause();
	}

	/**
	 * Attaches a full-screen, 75%-opaque black overlay of type TYPE_PHONE holding a 48 dp guide
	 * button 187 dp down on the right. Tapping outside the button only shows a toast.
	 */
	public void windowView() {

		wManager = (WindowManager) getActivity().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		android.view.WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		wmParams.format = PixelFormat.RGBA_8888;

		// RIGHT and TOP are separate bit flags, so adding them equals OR-ing them.
		wmParams.gravity = Gravity.RIGHT + Gravity.TOP;

		wmParams.x = 0;

		wmParams.y = 0;

		wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

		wmParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		linearLayou = new LinearLayout(getActivity());
		linearLayou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "亲 点刷子有惊喜哦", Toast.LENGTH_LONG).show();

			}
		});

		// Not focusable, so key events still reach the activity while the overlay covers it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		linearLayou.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater mLi = LayoutInflater.from(getActivity());
		ProgressBar guideButton = (ProgressBar) mLi.inflate(
				R.layout.progress_yindao, null, false);
		guideButton.setClickable(true);
		guideButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the overlay here and setting guideHidden true keeps onDestroy from removing it
				// a second time.
				guideHidden = true;
				ActivityListener.setFlagWindow(guideHidden);
				// Plays the row animation on the list view whose tag equals the first row's
				// SubjectPic.
				Hold.ImageAnimation(listview.findViewWithTag(list
						.get(0).SubjectPic));
				wManager.removeView(linearLayou);
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				Utility.dip2px(getActivity(), 48),
				Utility.dip2px(getActivity(), 48));
		layoutParams.topMargin = Utility.dip2px(getActivity(), 187);
		layoutParams.gravity = Gravity.RIGHT;
		layoutParams.rightMargin = Utility.dip2px(getActivity(), 18);
		linearLayou.setBackgroundColor(Color.parseColor("#c0000000"));
		linearLayou.addView(guideButton, layoutParams);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(getActivity());

		imageView.setBackgroundResource(R.drawable.shuazi_yindao);
		linearLayou.addView(imageView, layoutParams2);
		wManager.addView(linearLayou, wmParams);
	}

	/**
	 * Removes the overlay only if the guide was never dismissed, since removing a view that is not
	 * attached throws.
	 */
	public void onDestroy() {
		if (!guideHidden) {
			wManager.removeView(linearLayou);
		}
		// Ends the date shuffle, so it stops reposting itself once the fragment is gone.
		flagTime = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.chuanyue_layout_time:
			
			Utility.showToast(getActivity(), "穿越中请稍等...", Toast.LENGTH_LONG);
			// Freezes the shown date by clearing flagTime, switches the pull labels to travel
			// wording, and loads articles for dateCurrent; taps after the shuffle has stopped only
			// show the toast.
			if (flagTime) {
				RestchuanyuePull();
				flagChuanYue = true;
				flagTime = false;
				INitChuanYue();
			}
			break;
		case R.id.main_chuanyue:
			// Toggles between starting the shuffle and cancelling it; cancelling stops the ticks
			// and animates the panel away.
			if (flagAnimation) {
				if (!flagTime) {
					flagTime = true;
					ChuanYue();
					cyButton.setText("取消");
				} else {
					flagTime = false;
					GoneChuanYuew2();

				}

			}
			break;
		case R.id.main_zuixin:

			// The latest feed reloads only when the travel overlay is gone. flagfush is set to
			// block a second reload while one is pending.
			if (chuanyue.getVisibility() == View.GONE) {
				if (!flagfush) {
					flagChuanYue = false;
					flagfush = true;
					RestNewPull();
					init();
				} else {
					Toast.makeText(getActivity(), "正在刷新...", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "穿越中，请取消穿越重试", Toast.LENGTH_LONG)
						.show();
			}
			break;

		}

	}

	@Override
	public void GoneChuanYuew() {
		if (flagAnimation) {
			flagAnimation = false;
			cyButton.setText("穿越");
			curtime = 0;
			
			animationScalyGone(TimeLayout);
		}
	}

	public void GoneChuanYuew2() {
		if (flagAnimation) {
			flagAnimation = false;
			cyButton.setText("穿越");
			animationScalyGone(TimeLayout);
		}
	}

	/**
	 * Runs a two-stage hide, about 1 s in all: v shrinks over 500 ms and is hidden, then the
	 * progress bar shrinks. After that the overlay and bar are hidden and flagAnimation is
	 * re-enabled.
	 */
	public void animationScalyGone(final View v) {
		ScaleAnimation mLitteAnimation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mLitteAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				ScaleAnimation mLitteAnimation = new ScaleAnimation(1, 0, 1, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mLitteAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						chuanyue.setVisibility(View.GONE);
						chuanyue_current_progressbar.setVisibility(View.GONE);
						flagAnimation = true;
					}
				});
				mLitteAnimation.setDuration(500);
				chuanyue_current_progressbar.startAnimation(mLitteAnimation);

			}
		});
		mLitteAnimation.setDuration(500);
		v.startAnimation(mLitteAnimation);

	}

	/**
	 * Loads the page for the frozen date chosen by ChunYueTime.
	 */
	private void INitChuanYue() {
		runTaskMoreTime(
				UILApplication.getWebServerHost()
						+ "?json=gender/category_article_list&IsRecord=true&date=",
				dateCurrent);
	}

	/**
	 * Grows the view from nothing to full size around its centre over 500 ms.
	 */
	public void animationScaly(View v) {
		ScaleAnimation mLitteAnimation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mLitteAnimation.setDuration(500);
		v.startAnimation(mLitteAnimation);
	}

	/**
	 * Runs on a pool thread and does nothing in travel mode. size is the list index where in-place
	 * updating starts.
	 */
	class runableLoginCache implements Runnable {
		private int size;

		public runableLoginCache(int size) {
			this.size = size;
		}

		@Override
		public void run() {
			if (!flagChuanYue) {
				try {
					String json = HttpRequest2.Get(UILApplication
							.getWebServerHost()
							+ "?json=gender/category_article_list&IsRecord=true");
					System.out.println(json);
					final ActicleList listac = GsonPrase.GsonActicle(json);
					// The fresh page and the shown list must have at least 10 rows. When its tenth
					// row has the same day as the shown one, rows are updated in place; otherwise
					// the whole list is replaced.
					if (list.size() >= 10 && listac.result.size() >= 10
							&& Util.parseDateYHD(listac.result.get(9).Pubtime)
									.equals(list.get(9).Pubtime)) {
						// Ad rows (Dflag) keep their place; only article rows are refreshed
						int j = 0;
						// i walks the shown rows from size while j counts fresh rows used, and an
						// ad row advances only i. Example: with size 0 and an ad at index 4, rows
						// 0–3 take j 0–3, row 4 is skipped, and row 5 takes j 4.
						for (int i = 0; j < listac.result.size(); i++) {

							db.update(listac.result.get(j));
							if (!list.get(size + i).Dflag) {
								list.get(size + i).ArticleId = listac.result
										.get(j).ArticleId;
								list.get(size + i).CommenTime = listac.result
										.get(j).CommenTime;
								list.get(size + i).Comments = listac.result
										.get(j).Comments;
								list.get(size + i).ConmenDetails = listac.result
										.get(j).ConmenDetails;
								list.get(size + i).GifUrl = listac.result
										.get(j).GifUrl;
								list.get(size + i).Goods = listac.result.get(j).Goods;
								list.get(size + i).Hits = listac.result.get(j).Hits;
								list.get(size + i).ModifiDate = listac.result
										.get(j).ModifiDate;
								// Pubtime is normalised through Util.parseDateYHD so it matches
								// the form compared in the test above.
								list.get(size + i).Pubtime = Util
										.parseDateYHD(listac.result.get(j).Pubtime);
								list.get(size + i).Shares = listac.result
										.get(j).Shares;
								list.get(size + i).SubjectPic = listac.result
										.get(j).SubjectPic;
								list.get(size + i).Title = listac.result.get(j).Title;
								list.get(size + i).UserId = listac.result.get(j).UserId;
								list.get(size + i).UserImage = listac.result
										.get(j).UserImage;
								list.get(size + i).UserName = listac.result
										.get(j).UserName;
								list.get(size + i).GifWidth = listac.result
										.get(j).GifWidth;
								list.get(size + i).GifHeight = listac.result
										.get(j).GifHeight;
								list.get(size + i).GifFlag = false;
								list.get(size + i).Point = listac.result
										.get(j).Point;
								list.get(size + i).Recording = listac.result
										.get(j).Recording;
								list.get(size + i).Time = listac.result.get(j).Time;
								j++;
							}

						}
					} else {
						// The rows are saved on the worker thread before the list swap is posted.
						db.save(listac.result);
						// The shown list is replaced on the UI thread, where the list view reads it.
						handler.post(new Runnable() {

							@Override
							public void run() {
								list.clear();
								for (int i = 0; i < listac.result.size(); i++) {
									listac.result
											.get(i).Pubtime = Util
											.parseDateYHD(listac.result.get(i).Pubtime);
								}
								list.addAll(listac.result);
							}
						});
					}
				} catch (IOException e) {
					// notifiListview also runs after the try, so the pull spinner stops whether
					// the request succeeds or fails.
					notifiListview();
					e.printStackTrace();
				}
				notifiListview();
			}

		}
	}

	/**
	 * Merges a fresh page into the shown rows in place, starting at index size. Unlike
	 * runableLoginCache, it copies Pubtime as received.
	 */
	class runableMore implements Runnable {
		private int size;

		public runableMore(int size) {
			this.size = size;
		}

		@Override
		public void run() {
			String json;
			try {
				// The page is requested by the date of its first row, size (an ad goes in at size + 4);
				// ad rows in that range keep their content.
				String date = Util.paresDateString(list.get(size).Pubtime);
				json = HttpRequest2
						.Get(UILApplication.getWebServerHost()
								+ "?json=gender/category_article_list&IsRecord=true&date="
								+ date);
				ActicleList listac = GsonPrase.GsonActicle(json);

				int j = 0;
				// The same i/j walk as in runableLoginCache: ad rows advance i without consuming a
				// fresh row.
				for (int i = 0; j < listac.result.size(); i++) {

					if (!list.get(size + i).Dflag) {
						db.update(listac.result.get(j));
						list.get(size + i).ArticleId = listac.result.get(j).ArticleId;
						list.get(size + i).CommenTime = listac.result.get(j).CommenTime;
						list.get(size + i).Comments = listac.result.get(j).Comments;
						list.get(size + i).ConmenDetails = listac.result.get(j).ConmenDetails;
						list.get(size + i).GifUrl = listac.result.get(j).GifUrl;
						list.get(size + i).Goods = listac.result.get(j).Goods;
						list.get(size + i).Hits = listac.result.get(j).Hits;
						list.get(size + i).ModifiDate = listac.result.get(j).ModifiDate;
						list.get(size + i).Pubtime = listac.result.get(j).Pubtime;
						list.get(size + i).Shares = listac.result.get(j).Shares;
						list.get(size + i).SubjectPic = listac.result.get(j).SubjectPic;
						list.get(size + i).Title = listac.result.get(j).Title;
						list.get(size + i).UserId = listac.result.get(j).UserId;
						list.get(size + i).UserImage = listac.result.get(j).UserImage;
						list.get(size + i).UserName = listac.result.get(j).UserName;
						list.get(size + i).GifWidth = listac.result.get(j).GifWidth;
						list.get(size + i).GifHeight = listac.result.get(j).GifHeight;
						list.get(size + i).Point = listac.result.get(j).Point;
						list.get(size + i).GifFlag = false;
						list.get(size + i).Recording = listac.result.get(j).Recording;
						list.get(size + i).Time = listac.result.get(j).Time;
						j++;
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			notifiListview();
		}
	}

	/**
	 * Grows the view to 90% over 500 ms, then from 90% to full over 300 ms. flagAnimation is set
	 * to true as the second stage starts, which re-enables the travel button.
	 */
	public void animationScaly2(final View v) {
		ScaleAnimation mLitteAnimation = new ScaleAnimation(0, 0.9f, 0, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mLitteAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation mLitteAnimation = new ScaleAnimation(0.9f, 1,
						0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				flagAnimation = true;
				mLitteAnimation.setDuration(300);
				v.startAnimation(mLitteAnimation);
			}
		});
		mLitteAnimation.setDuration(500);
		v.startAnimation(mLitteAnimation);
	}

}
