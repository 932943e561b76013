/*
 * Shows a user's personal homepage: a header with avatar, nickname, level badge, coin count and
 * four tabs (box, titles, favorites, submissions) added as a header row of a ListView.
 * onActivityCreated uses the "acticle" and "userlogin" arguments to decide whether the page
 * belongs to the signed-in user (box tab shown, "我" labels) or to another author (box tab hidden,
 * "Ta" labels, titles tab preselected). It then starts GetUserInforTask for the header counts and
 * calls init to fill the list. Tab clicks recolor labels, slide the indicator line and, after a
 * delay, start a CommentUserTask whose rows arrive in CoomentUserCallBack. MoreRequset pages
 * onward with FavoriteListMoreTask, and moreCFH appends those rows. selectedTab is the shared
 * state that every request, delayed runnable and callback checks.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.CommentUserTask;
import com.dalrotia.xiaotanle.Task.GetUserInforTask;
import com.dalrotia.xiaotanle.adapter.BaoheAdapoter;
import com.dalrotia.xiaotanle.adapter.mainListViewAdapater;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Implements its own click and touch listeners and the callback interfaces of the three background
 * tasks, so each task reports its result back into this fragment.
 */
public class PersonalHomepageFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener,
		CommentUserTask.CommentUserInterface, FavoriteListMoreTask.MoreCFh,
		GetUserInforTask.GetUserInforListener {

	/**
	 * imageEmptyTOU sits in the empty view of the submissions tab; its click handler is set in
	 * onCreateView.
	 */
	private ImageView iViewHead, imageEmptyTOU;

	// 收藏个数，标题个数，投稿个数，保盒个数
	private TextView Btext, stext, Ttext, Bhtext;
	/**
	 * Count labels filled by GetUserInfor; the box count is always set to the fixed text "5".
	 */
	private TextView BtextCount, stextCount, TtextCount, BhtextCount;

	/**
	 * Tab containers; each one's view tag holds its tab number, which onClick parses into
	 * selectedTab.
	 */
	private LinearLayout IamgeShou, IamgeTitle, ImageBaoHe, ImageTougao,
			HeadLinear;
	/**
	 * Non-null only when the page is the signed-in user's own; the visitor branch sets it to null,
	 * so later requests fall back to acticle.UserId.
	 */
	private UserLogin userLogin;
	/**
	 * Article passed in the arguments; its author is the page owner when that author is not the
	 * signed-in user.
	 */
	private Acticle acticle;
	private TextView titlname;
	// 标签下方的指示线
	private View line, line1, line2, line3;

	/**
	 * Coin balance in the header, hidden on another author's page and filled from userLogin.Money.
	 */
	private TextView Tmoney;

	// 判断滑动事件
	private float Fx, Fy;
	private int mMaxVelocity;
	private int mPointerId;
	private VelocityTracker mVelocityTracker;
	/**
	 * Prefix for the four tab labels, "我" on the own page and "Ta" on another author's page.
	 */
	private String SCtext;
	/**
	 * 当前选中的标签：1宝盒，2标题，3收藏，4投稿。
	 */
	private int selectedTab;
	// 当前列表请求任务
	CommentUserTask task;
	// 更多请求数据
	FavoriteListMoreTask taskfavorite;
	/**
	 * Played by onTouch when the header row is hidden or shown.
	 */
	private Animation animation_out, animaton_in;
	/**
	 * Same view as ImageBaoHe. Setting it to GONE marks another author's page, and init, animaiton
	 * and CoomentUserCallBack all read that visibility.
	 */
	private LinearLayout pers_baohe;

	/**
	 * progress_layout is shown while a tab's request is pending. The other three are shown by
	 * CoomentUserCallBack when the titles, favorites or submissions result is empty.
	 */
	private LinearLayout progress_layout, progress_biaoti, progress_shoucang,
			progress_tougao;

	/**
	 * Handed to BaoheAdapoter for the rows of the box list. Each row id maps to a CallFragment
	 * code: 5 for gold details (5 with "gift" for gifts), 6 for daily tasks, 7 for level and 8 for
	 * editing the profile.
	 */
	View.OnClickListener BaoheOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.baohe_goldId:
				// 金币明细
				CallFragment(5, null);
				break;
			case R.id.baohe_gift:
				CallFragment(5, "gift");
				break;
			case R.id.baohe_dailyId:
				// 日常任务
				CallFragment(6, null);
				break;
			case R.id.baohe_modifyid:
				// 修改资料
				CallFragment(8, null);
				break;
			case R.id.baohe_lv:
				// 经验等级
				CallFragment(7, null);
				break;
			case R.id.baohe_haoping: // 好评
				// Opens the store page for this app's package through a market: URI. startActivity
				// throws when no app handles that scheme, and the catch then shows the toast.
				try {
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse("market://details?id="
							+ getActivity().getPackageName()));
					SharedPreferencesUtil.setSaveGood(getActivity());
					startActivity(mIntent);

				} catch (Exception e) {
					Toast.makeText(getActivity(), "你没有应用市场", Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs after onCreateView, so every header view already exists. The visitor branch must hide
	 * the box tab before init runs, because init picks its path from that visibility.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 默认为宝盒
		selectedTab = 1;
		
		ActivityListener.ActionbarChage(getResources().getString(
				R.string.zb_basefragment_personal_home_title));

		// The fragment needs an arguments bundle; getArguments() returning null would throw here.
		acticle = (Acticle) getArguments().getSerializable("acticle");

		userLogin = (UserLogin) getArguments().getSerializable("userlogin");
		if (acticle != null) {
			// When an article is passed, the stored login replaces any passed userlogin, so
			// ownership is judged against whoever is signed in now.
			if (UserLogin.isLogin(getActivity()))
				userLogin = UserLogin.getUserLogin(getActivity());

			// Own page only when the signed-in id equals the article's author id; a null userLogin
			// or a different id takes the visitor branch.
			if (userLogin != null && userLogin.UserId.equals(acticle.UserId)) {
			
				titlname.setText(userLogin.UserNick);
				imageLoader.displayImage(userLogin.UserIcon, this.iViewHead,
						options1, animateFirstDisplayListener);
				SCtext = "我";
				// 是登录用户。
				initUserInfor(userLogin.UserId);
				PersonFlag = 2;
			} else {
				// 不是登陆用户相关数据
				selectedTab = 2;
				SwichTab(2);
				// The indicator line's parent drops to a weight sum of 3 with the box tab gone, so
				// weighted children are measured against three slots.
				LinearLayout lvParent = (LinearLayout) line.getParent();
				lvParent.setWeightSum(3);
				lvParent.requestLayout();
				pers_baohe.setVisibility(View.GONE);
				Tmoney.setVisibility(View.GONE);
				// Cleared so that every later request and CallActicle use the article author's id
				// instead of the signed-in user's.
				userLogin = null;

				//用户未登陆或者不是自己文章
				titlname.setText(acticle.UserName);
				imageLoader.displayImage(acticle.UserImage, this.iViewHead,
						options1, animateFirstDisplayListener);
				SCtext = "Ta";
				initUserInfor(acticle.UserId);
			}

		} else if (userLogin != null) {
			// 是登录用户。
			PersonFlag = 2;
			// No article but a login argument: the page is the signed-in user's own. If both
			// arguments are null, no user info is requested and SCtext stays unset.
			titlname.setText(userLogin.UserNick);
			imageLoader.displayImage(userLogin.UserIcon, this.iViewHead,
					options1, animateFirstDisplayListener);
			initUserInfor(userLogin.UserId);
			SCtext = "我";
		}

		stext.setText(SCtext + "的收藏");
		Btext.setText(SCtext + "的标题");
		Ttext.setText(SCtext + "的投稿");
		Bhtext.setText(SCtext + "的宝盒");
		IamgeShou.setOnClickListener(this);
		IamgeTitle.setOnClickListener(this);
		ImageBaoHe.setOnClickListener(this);
		ImageTougao.setOnClickListener(this);

		ViewConfiguration.get(getActivity());
		mMaxVelocity = ViewConfiguration.getMaximumFlingVelocity();
		// Called last, after selectedTab, the box visibility and the click listeners are all
		// settled.
		init();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Starts an asynchronous profile fetch for the given id, passed as the third execute argument;
	 * the result comes back through GetUserInfor.
	 */
	public void initUserInfor(String UserId) {
		GetUserInforTask taskInfor = new GetUserInforTask();
		taskInfor.setGetUserInforListener(this);
		taskInfor.execute(null, null, UserId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 个人主页布局。
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The header is inflated separately and added as a list header, so it scrolls with the
		// list. Header fields are looked up in headView, and the progress and empty views in the
		// outer layout.
		view = inflater.inflate(R.layout.personal_homepage_layout, container,
				false);
		View headView = inflater.inflate(R.layout.personal_head, null, false);
		listview = (ListView) view.findViewById(R.id.ph_fragment_listview_id);
		// The fragment itself receives list scroll events through the OnScrollListener it
		// inherits.
		listview.setOnScrollListener(this);
		progress_layout = (LinearLayout) view.findViewById(R.id.personal_empty);
		Btext = (TextView) headView.findViewById(R.id.biaotiText);
		stext = (TextView) headView.findViewById(R.id.shoucangText);
		BtextCount = (TextView) headView.findViewById(R.id.biaotiTextcount);
		stextCount = (TextView) headView.findViewById(R.id.shoucangCount);
		Ttext = (TextView) headView.findViewById(R.id.tougaoText);
		TtextCount = (TextView) headView.findViewById(R.id.tougaoTextCount);
		Bhtext = (TextView) headView.findViewById(R.id.baoheText);
		BhtextCount = (TextView) headView.findViewById(R.id.baoheTextcount);

		iViewHead = (ImageView) headView.findViewById(R.id.pers_head);
		IamgeTitle = (LinearLayout) headView.findViewById(R.id.pers_biaoti);
		titlname = (TextView) headView.findViewById(R.id.pers_title);
		IamgeShou = (LinearLayout) headView.findViewById(R.id.pers_shoucang);
		ImageBaoHe = (LinearLayout) headView.findViewById(R.id.pers_baohe);
		ImageTougao = (LinearLayout) headView.findViewById(R.id.pers_tougao);
		line = (View) headView.findViewById(R.id.personal_head_animation_line);
		line1 = (View) headView.findViewById(R.id.personal_head_animation_line1);
		line2 = (View) headView.findViewById(R.id.personal_head_animation_line2);
		line3 = (View) headView.findViewById(R.id.personal_head_animation_line3);
		Tmoney = (TextView) headView.findViewById(R.id.personal_head_money);
		pers_baohe = (LinearLayout) headView.findViewById(R.id.pers_baohe);

		HeadLinear = (LinearLayout) headView
				.findViewById(R.id.ph_fragment_head_id);


		progress_biaoti = (LinearLayout) view
				.findViewById(R.id.personal_biaoti_progress);
		progress_shoucang = (LinearLayout) view
				.findViewById(R.id.personal_shoucang_progress);
		progress_tougao = (LinearLayout) view
				.findViewById(R.id.personal_tougao_progress);
		imageEmptyTOU = (ImageView) view
				.findViewById(R.id.personnal_tougao_empty_image);
		// From the empty submissions view, a signed-in user goes to CallFragment(4); anyone else
		// is sent to the login screen.
		imageEmptyTOU.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserLogin.isLogin(getActivity())) {

					CallFragment(4, null);
				} else {
					ActivityListener.OpenLogin();
				}

			}
		});
		// Added here, before init sets any adapter, because on older platform versions
		// addHeaderView throws once an adapter is set.
		listview.addHeaderView(headView);
		return view;
	}

	/**
	 * Resets all eight labels to grey, then colors the selected tab's text and count blue. A type
	 * outside 1 to 4 leaves every tab grey.
	 */
	public void SwichTab(int type) {
		Btext.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));
		BtextCount.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));
		stext.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));
		stextCount.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));
		Ttext.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));
		TtextCount.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));
		Bhtext.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));
		BhtextCount.setTextColor(getActivity().getResources().getColor(
				R.color.zb_grey_777));

		switch (type) {
		case 1:
			Bhtext.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));
			BhtextCount.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));
			break;
		case 2:
			Btext.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));
			BtextCount.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));
			break;
		case 3:
			stext.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));
			stextCount.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));
			break;
		case 4:
			Ttext.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));
			TtextCount.setTextColor(getActivity().getResources().getColor(
					R.color.zb_bule_tab));

			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Box tab visible (own page): shows the static box list at once. Box tab hidden (visitor):
	 * selectedTab is already 2, so the same titles request the titles tab uses (setFlag(true)) is
	 * started.
	 */
	private void init() 
	{
		if (pers_baohe.getVisibility() != View.GONE) 
		{
			SwichTab(selectedTab);
			listview.setAdapter(new BaoheAdapoter(BaoheOnclick));
			progress_layout.setVisibility(View.GONE);
		}
		else 
		{
			runTask();
			// If both userLogin and acticle are null, the task is created but never executed.
			task = new CommentUserTask();
			if (userLogin != null) 
			{
				task.setCommentUserInterface(this);
				task.setFlag(true);
				task.execute(userLogin.UserId);
			} 
			else if (acticle != null) 
			{
				task.setCommentUserInterface(this);
				task.setFlag(true);
				task.execute(acticle.UserId);
			}
		}
	}

	@Override
	protected void sinitData(ActicleList acticleList) 
	{
		
	}

	@Override
	protected void MoreData(ActicleList acticleList) 
	{
	
	}

	/**
	 * Cancels both running tasks first, so only one request adds rows to the list at a time.
	 */
	@Override
	protected void MoreRequset() 
	{
		if (this.task != null)
		{
			this.task.cancel(true);
		}


		if (taskfavorite != null)
		{
			taskfavorite.cancel(true);
		}

		// Pages only with at least two rows. The cursor is the last row's id: CommentId on titles,
		// FavoriteId on favorites, ArticleId on submissions. Example: with 20 titles loaded, item
		// 19's CommentId is sent. The box tab (1) never pages.
		if (this.list != null && this.list.size() >= 2) {
			taskfavorite = new FavoriteListMoreTask();
			if (selectedTab == 2) {
				if (userLogin != null) 
				{
					// 直接请求服务器数据。
					taskfavorite.setMoreCFh(this);
					// setFlag(false) here selects titles paging, setFlag(true) below selects
					// favorites, and setTou_flag selects submissions.
					taskfavorite.setFlag(false);
					taskfavorite.execute(userLogin.UserId, this.list.get(list
							.size() - 1).CommentId);
				} 
				else if (acticle != null) 
				{
					taskfavorite.setMoreCFh(this);
					taskfavorite.setFlag(false);
					taskfavorite.execute(acticle.UserId, this.list.get(list
							.size() - 1).CommentId);
				}

			}
			else if (selectedTab == 3) 
			{
				if (userLogin != null) 
				{
					taskfavorite.setMoreCFh(this);
					taskfavorite.setFlag(true);
					taskfavorite.execute(userLogin.UserId, this.list.get(list.size() - 1).FavoriteId);

				} 
				else if (acticle != null) 
				{
					taskfavorite.setMoreCFh(this);
					taskfavorite.setFlag(true);
					taskfavorite.execute(acticle.UserId, this.list.get(list
							.size() - 1).FavoriteId);

				}


			} else if (selectedTab == 4) {
				//请求投稿数据
                if (userLogin != null) {
                    //直接请求服务器数据。
                    taskfavorite.setMoreCFh(this);
                    taskfavorite.setTou_flag(true);
                    taskfavorite
                            .execute(userLogin.UserId, this.list.get(list.size() - 1).ArticleId);

                } else if (acticle != null) {
                    taskfavorite.setMoreCFh(this);
                    taskfavorite.setTou_flag(true);
                    taskfavorite
                            .execute(acticle.UserId, this.list.get(list.size() - 1).ArticleId);

                }

			}

		}
	}

	@Override
	protected void cache(int flag, int size) 
	{


	}

	@Override
	protected void onScrooltitleAnimation(AbsListView view, int firstVisibleItem) 
	{


	}

	/**
	 * Cancels pending tasks so a late result from the old tab cannot replace the new tab's list.
	 * Runnables already posted are not removed; each one checks selectedTab before it runs.
	 */
	@Override
	public void onClick(View v) 
	{


		if (task != null)
			task.cancel(true);

		if (taskfavorite != null)
			taskfavorite.cancel(true);

		int previousTab = selectedTab;
		switch (v.getId()) 
		{
		// The box case has no same-tab guard. It hides all loading and empty views and shows the
		// box list with no request.
		case R.id.pers_baohe:
			
			progress_layout.setVisibility(View.GONE);
			progress_biaoti.setVisibility(View.GONE);
			progress_shoucang.setVisibility(View.GONE);
			progress_tougao.setVisibility(View.GONE);

			// The new tab number comes from the view's tag, which must hold a value from 1 to 4
			// that matches selectedTab.
			selectedTab = Integer.valueOf(String.valueOf(v.getTag()));
			SwichTab(selectedTab);
			listview.setAdapter(new BaoheAdapoter(BaoheOnclick));
			animaiton(previousTab, selectedTab);

			break;

		case R.id.pers_biaoti:
			// 当前不是标题标签时才切换
			if(selectedTab != 2){
				previousTab = selectedTab;
				selectedTab = Integer.valueOf(String.valueOf(v.getTag()));
				SwichTab(selectedTab);
				// An adapter with a null list empties the list of the old tab's rows while the new
				// request is pending.
				adapater = new mainListViewAdapater(this,null, options,
						options1, imageLoader, animateFirstDisplayListener, true,
						getActivity(), FavoriteMap, GoodsMap);
				listview.setAdapter(adapater);
				
				animaiton(previousTab, selectedTab);
				


				progress_shoucang.setVisibility(View.GONE);
				progress_tougao.setVisibility(View.GONE);
				progress_biaoti.setVisibility(View.GONE);
	
				progress_layout.setVisibility(View.VISIBLE);
	
				// The request starts 500 ms later. Example: tapping titles and then favorites
				// within 500 ms leaves selectedTab at 3, so the titles runnable starts nothing.
				new Handler().postDelayed(new Runnable() {
	
					@Override
					public void run() {
						// 延迟后仍停留在该标签才请求数据
						if (selectedTab == 2 ) {
							if (userLogin != null) {
								// 直接请求服务器数据。
								task = new CommentUserTask();
								task.setCommentUserInterface(PersonalHomepageFragment.this);
								task.setFlag(true);
								task.execute(userLogin.UserId);
							} else if (acticle != null&&acticle.UserId!=null) {
								task = new CommentUserTask();
								task.setCommentUserInterface(PersonalHomepageFragment.this);
								task.setFlag(true);
								task.execute(acticle.UserId);
	
							}
						}
	
					}
				}, 500);
			}

			break;
		case R.id.pers_shoucang:
			// 当前不是收藏标签时才切换
			if(selectedTab != 3){
				previousTab = selectedTab;
				selectedTab = Integer.valueOf(String.valueOf(v.getTag()));
				SwichTab(selectedTab);
				adapater = new mainListViewAdapater(this,null, options,
						options1, imageLoader, animateFirstDisplayListener, true,
						getActivity(), FavoriteMap, GoodsMap);
				listview.setAdapter(adapater);
				animaiton(previousTab, selectedTab);
	
				progress_shoucang.setVisibility(View.GONE);
				progress_tougao.setVisibility(View.GONE);
				progress_biaoti.setVisibility(View.GONE);
				progress_layout.setVisibility(View.VISIBLE);
	
				new Handler().postDelayed(new Runnable() {
	
					@Override
					public void run() {
						if (selectedTab == 3) {
							if (userLogin != null) {
								// 直接请求服务器数据。
								task = new CommentUserTask();
								task.setCommentUserInterface(PersonalHomepageFragment.this);
								// Same task class as the titles tab; setFlag(false) instead of
								// true selects the favorites list.
								task.setFlag(false);
								task.execute(userLogin.UserId);
							} else if (acticle != null) {
	
								task = new CommentUserTask();
								task.setCommentUserInterface(PersonalHomepageFragment.this);
								task.setFlag(false);
								task.execute(acticle.UserId);
	
							}
						}
	
					}
				}, 500);
					
					
					
			}

			break;
		case R.id.pers_tougao: // 投稿
	
			if (selectedTab != 4) 
			{
				previousTab = selectedTab;
				selectedTab = Integer.valueOf(String.valueOf(v.getTag()));
				SwichTab(selectedTab);
				adapater = new mainListViewAdapater(this,null, options, options1,
						imageLoader, animateFirstDisplayListener, true, getActivity(), FavoriteMap, GoodsMap);
				listview.setAdapter(adapater);
				animaiton(previousTab, selectedTab);
				progress_shoucang.setVisibility(View.GONE);
				progress_tougao.setVisibility(View.GONE);
				progress_biaoti.setVisibility(View.GONE);
				progress_layout.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() 
				{

					@Override
					public void run() {
						if (selectedTab == 4) {
							if (userLogin != null) {
								// 直接请求服务器数据。
								task = new CommentUserTask();
								task.setCommentUserInterface(PersonalHomepageFragment.this);
								// setFlag_MyPostList selects the submissions list on the same task
								// class.
								task.setFlag_MyPostList(true);
								task.execute(userLogin.UserId);
							} else if (acticle != null) {

								task = new CommentUserTask();
								task.setCommentUserInterface(PersonalHomepageFragment.this);
								task.setFlag_MyPostList(true);
								task.execute(acticle.UserId);
	
							}
						}

					}
				}, 500);

			}

			break;
		default:
			break;

		}

	}


	/**
	 * Slides the line from slot (postion-1) to slot (endpostion-1), one slot being
	 * line.getWidth(). Example: width 270, going from tab 1 to tab 3 moves 0 to 540. With the box
	 * hidden every slot shifts left by one, so tab 2 sits at 0. fillAfter holds the line at its
	 * end offset, because the view's real position never changes.
	 */
	public void animaiton(final int postion, final int endpostion) {
		line.setVisibility(View.VISIBLE);
		LineGone();
		AnimationSet animationSet = new AnimationSet(false);
		Animation animation = new TranslateAnimation(line.getWidth()
				* ((postion - 1)), line.getWidth() * (endpostion - 1), 0,
				0);
		
		if (pers_baohe.getVisibility() == View.GONE) {
			// 宝盒标签隐藏时，位置整体左移一格。
			animation = new TranslateAnimation(line.getWidth()
					* ((postion - 1 - 1)), line.getWidth() * (endpostion - 1 - 1),
					0, 0);
		}

		animation.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{

			}
		});

		animationSet.addAnimation(animation);
		animationSet.setFillAfter(true);
		animationSet.setFillBefore(false);
		animationSet.setDuration(400);
		line.startAnimation(animationSet);

	}

	/**
	 * Shows only the static line for the given position 1 to 4 and hides the others.
	 */
	public void lineVistily(int postion) 
	{
		line.setVisibility(View.GONE);
		LineGone();
		switch (postion) {
		case 1:
			line.setVisibility(View.VISIBLE);
			break;
		case 2:

			line1.setVisibility(View.VISIBLE);
			break;
		case 3:

			line2.setVisibility(View.VISIBLE);
			break;
		case 4:
			line3.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}

	}

	public void LineGone() {
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
	}

	/** 判断滑动方向 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw Y is tracked between moves, and Fy 0 means no gesture (reset on ACTION_UP). A finger
		// moving down more than 10 px shows the header; moving up more than 5 px hides it.
		// Returning false lets the list still handle the touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Fx = event.getRawX();
			Fy = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Fy - event.getRawY() < -10 && Fy != 0) {
				Fy = event.getRawY();
				if (HeadLinear.getVisibility() == View.GONE) {
					HeadLinear.setVisibility(View.VISIBLE);
					HeadLinear.startAnimation(animaton_in);
				}

			} else if ((Fy - event.getRawY()) > 5 && Fy != 0) {
				Fy = event.getRawY();
				if (HeadLinear.getVisibility() == View.VISIBLE) {
					HeadLinear.setVisibility(View.GONE);
					HeadLinear.startAnimation(animation_out);
				
					// The cast requires the list's parent to be a RelativeLayout.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listview
							.getLayoutParams();
					params.topMargin = 0;

				}

			} else {
				Fy = event.getRawY();
			}

			break;
		case MotionEvent.ACTION_UP:
			Fx = event.getRawX();
			Fy = 0;
			break;

		default:
			break;

		}

		return false;
	}

	/** 个人主页数据回调。 */
	@Override
	public void CoomentUserCallBack(ArrayList<Acticle> acticles, int noss) 
	{
		// The list is replaced even when the result is null; a null result changes nothing else.
		// An empty result shows the empty view of the current tab.
		this.list = acticles;
		if (acticles != null) 
		{
			line.setVisibility(View.GONE);

			progress_layout.setVisibility(View.GONE);
			if (acticles.size() <= 0) {
				if (selectedTab == 2)
					progress_biaoti.setVisibility(View.VISIBLE);
				else if (selectedTab == 3)
					progress_shoucang.setVisibility(View.VISIBLE);
				else if (selectedTab == 4)
					progress_tougao.setVisibility(View.VISIBLE);
			}

			adapater = new mainListViewAdapater(this,list, options,
					options1, imageLoader, animateFirstDisplayListener, true,
					getActivity(), FavoriteMap, GoodsMap);
			// The title layout flag is set only for tab 2.
			adapater.setFlagBiaoTi(selectedTab == 2);
			listview.setAdapter(adapater);
			line.setVisibility(View.VISIBLE);
		
			AnimationSet animationSet = new AnimationSet(false);
			// A zero-length translation of 1 ms with fillAfter snaps the line to the current tab's
			// slot. Example: tab 3 with the box hidden puts it at one width.
			Animation animation = new TranslateAnimation(line.getWidth() * ((selectedTab - 1)), line.getWidth()
					* (selectedTab - 1), 0, 0);
			if (pers_baohe.getVisibility() == View.GONE) {
				// 宝盒标签隐藏时，位置整体左移一格。
				animation = new TranslateAnimation(line.getWidth()
						* ((selectedTab - 1 - 1)), line.getWidth()
						* (selectedTab - 1 - 1), 0, 0);
			}

			animation.setAnimationListener(new Animation.AnimationListener() 
			{

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) 
				{

				}
			});
			animationSet.addAnimation(animation);
			animationSet.setDuration(1);
			animationSet.setFillAfter(true);
			animationSet.setFillBefore(false);
			line.startAnimation(animationSet);

		}

	}

	// 此方法用于过滤掉用户自己发的评论文章。
	@Override
	public Boolean CallActicle(Acticle acticle) 
	{
		// The page owner's id comes from userLogin on the own page and from the passed article
		// otherwise, so in that case acticle must be non-null. Rows by the owner return false.
		if (this.userLogin != null) 
		{
			if (userLogin.UserId.equals(acticle.UserId))
			{
				return false;
			}
		} 
		else if (this.acticle.UserId.equals(acticle.UserId)) 
		{
			return false;
		}

		return true;
	}

	// 更多处理的
	@Override
	public void moreCFH(ArrayList<Acticle> reActicles, int noss) {
		// Clears isGetMore even on an empty result, so another page can be requested. The rows are
		// appended to the same list the adapter holds, so notifyDataSetChanged shows them.
		isGetMore = false;
		if (reActicles != null && reActicles.size() > 0) 
		{
			this.list.addAll(reActicles);
			adapater.notifyDataSetChanged();
		}
	}

	@Override
	public void GetUserInfor(UserLogin userLogin) 
	{
		// The profile is saved only when someone is signed in and the fetched id is theirs, so
		// viewing another author's page never overwrites the stored login.
		if (userLogin != null && userLogin.UserId != null) 
		{
			// 登陆的时候才保存信息。
			if (UserLogin.isLogin(getActivity())) 
			{
				if (UserLogin.getUserLogin(getActivity()).UserId
						.equals(userLogin.UserId)) 
				{
					UserLogin.SaveLogin(userLogin, getActivity());
				}
			}

			BtextCount.setText(userLogin.Comments);
			stextCount.setText(userLogin.Favorites);
			TtextCount.setText(userLogin.AuditCount);
			BhtextCount.setText("5");
			Tmoney.setText(userLogin.Money);
			
			//设置头衔
			if(userLogin.Point!=null&&Integer.valueOf(userLogin.Point)<=100){
				titlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv1, 0);
			}else if(userLogin.Point!=null&&Integer.valueOf(userLogin.Point)<=500){
				titlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv2, 0);
			}else if(userLogin.Point!=null&&Integer.valueOf(userLogin.Point)<=1500){
				titlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv3, 0);
			}else if(userLogin.Point!=null&&Integer.valueOf(userLogin.Point)<=3000){
				titlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv4, 0);
			}else if(userLogin.Point!=null&&Integer.valueOf(userLogin.Point)<=5000){
				titlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv5, 0);
			}else if(userLogin.Point!=null&&Integer.valueOf(userLogin.Point)<=10000){
				titlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv6, 0);
			}else if(userLogin.Point!=null&&Integer.valueOf(userLogin.Point)>10000){
				titlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv7, 0);
			}
		}

	}

}
