/*
 * Shared base for the app's article-list fragments. On attach it takes the database service and
 * the favorite and good maps from the host activity, and on create it builds the image display
 * options. Loading goes through ActicleTask: runTask and SaverunTask request with flag 0 and
 * runTaskMore with flag 1. TaskCallBack sends flag 0 results to sinitData and flag 1 results to
 * MoreData, then calls cache when the task asks for it. Scroll callbacks set loadingMore near the
 * list end and call MoreRequset once scrolling stops, while CallFragment turns adapter events into
 * fragment switches and onDestroy resets the action bar from the name of the back stack's top
 * entry.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Recorder;
import com.dalrotia.xiaotanle.Task.ActicleTask;
import com.dalrotia.xiaotanle.Task.ThreadPool;
import com.dalrotia.xiaotanle.adapter.mainListViewAdapater;
import com.dalrotia.xiaotanle.animation.ZbAnimation;
import com.dalrotia.xiaotanle.db.DBSevice;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.listener.AdapterListener;
import com.dalrotia.xiaotanle.listener.FragmentListener;
import com.dalrotia.xiaotanle.listener.RecordListener;
import com.dalrotia.xiaotanle.listener.TaskListener;
import com.dalrotia.xiaotanle.login.UmengShare;
import com.dalrotia.xiaotanle.ui.gifAcitivity;
import com.dalrotia.xiaotanle.util.Util;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements AdapterListener,
		TaskListener, AbsListView.OnScrollListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected DisplayImageOptions options1;
	protected DisplayImageOptions holdOptions;
	protected mainListViewAdapater adapater;
	protected ArrayList<Acticle> list;
	protected FragmentListener ActivityListener;
	protected ActicleTask acticleTask;
	protected ListView listview;
	/**
	 * When set, onScroll records the list size in postioncount and the first visible row in
	 * postionfist, and SaverunTask passes saveFlag and postioncount on to the task.
	 */
	protected boolean saveFlag;
	protected int postioncount, postionfist;
	/**
	 * While true, TaskCallBack drops flag 0 results, and the runTaskMoreTime callback acts on what
	 * it receives.
	 */
	protected boolean flagChuanYue = false;
	protected DBSevice db;
	protected View view;
	protected Map<String, Boolean> GoodsMap;
	protected Map<String, Boolean> FavoriteMap;
	protected ZbAnimation.AnimateFirstDisplayListener animateFirstDisplayListener = new ZbAnimation.AnimateFirstDisplayListener();

	// 更多
	protected boolean isGetMore;
	/**
	 * Written by onScroll on every scroll event and read, then cleared, by onScrollStateChanged.
	 */
	private boolean loadingMore;

	@Override
	public void onAttach(Activity activity) {
		// The host must implement FragmentListener or this cast throws ClassCastException. The
		// database and both maps are fetched before super.onAttach runs.
		ActivityListener = (FragmentListener) activity;
		db = ActivityListener.getinstance();
		FavoriteMap = ActivityListener.getFavoriteMap();
		GoodsMap = ActivityListener.getGoodsMap();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so all three option sets exist before any subclass creates
		// its views.
		init_buid();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private boolean isFirst = true;
	/**
	 * Subclasses set this to choose which action bar onResume asks the host to show. Any value
	 * other than 1, 2, 3 or 5 leaves the action bar as it is.
	 */
	protected int PersonFlag = 1;

	@Override
	public void onResume() {
		switch (PersonFlag) {
		case 1:
			ActivityListener.CallShowActionBar();
			break;
		case 2:
			ActivityListener.CallShowMyActionBar();
			break;
		case 3:

			ActivityListener.CallShowGiftAciton();
			break;
		case 5:
			ActivityListener.CallShowRecordAciton();
			break;
		default:
			break;
		}
		super.onResume();
	}

	/**
	 * Set to true when the runTaskMoreTime callback gets too few items, and back to false when it
	 * succeeds.
	 */
	protected boolean flagTime = false;

	private void init_buid() {
		// options and options1 share the same scaling, RGB_565 config (two bytes per pixel),
		// memory and disk caching and EXIF handling, and differ only in their placeholder
		// drawable. holdOptions has no placeholders and no memory cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_da)
				.showImageForEmptyUri(R.drawable.moren_da)
				.showImageOnFail(R.drawable.moren_da)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.morencrop)
				.showImageForEmptyUri(R.drawable.morencrop)
				.showImageOnFail(R.drawable.morencrop).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		holdOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.considerExifParams(true).build();

	}

	@Override
	public void CallFragment(int flag, Object tag) {
		// Each flag builds one target and hands it to the host with a tag string. onDestroy later
		// compares the top back stack entry's name with compile, personal, main and my. For flags
		// 0 to 3, tag must be an Acticle or null, or the cast throws ClassCastException.
		if (flag == 0) {
			// 覆盖Fragment
			Compile_Fragment compile_Fragment = new Compile_Fragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("acticle", (Acticle) tag);
			compile_Fragment.setArguments(bundle);
			ActivityListener.CallFragmentSwitch(compile_Fragment, "compile");

		} else if (flag == 1) {
			PersonalHomepageFragment personalHomepageFragment = new PersonalHomepageFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("acticle", (Acticle) tag);
			personalHomepageFragment.setArguments(bundle);
			ActivityListener.CallFragmentSwitch(personalHomepageFragment,
					"personal");
		} else if (flag == 2) {
			// Flag 2 starts an activity instead of switching fragments. Because it goes through
			// the activity's startActivityForResult with request code 0, the result is delivered
			// to the activity, not to this fragment.
			getActivity().startActivityForResult(
					new Intent(getActivity(), gifAcitivity.class).putExtra(
							"bound_gif", (Acticle) tag), 0);
		} else if (flag == 3) {
			PersonalHomepageFragment personalHomepageFragment = new PersonalHomepageFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("acticle", (Acticle) tag);
			personalHomepageFragment.setArguments(bundle);
			ActivityListener
					.CallFragmentSwitch(personalHomepageFragment, "my");
		} else if (flag == 4) {
            SubmissionFragment submissionFragment = new SubmissionFragment();
            ActivityListener.CallFragmentSwitch(
                    submissionFragment, "submission");
        }else if(flag==5){
			GlodFragment glodFragment = new GlodFragment();
			// Only whether tag is null matters here. Its value is never read, and a non-null tag
			// adds the fixed "gift" argument.
			if(tag!=null)
			{
				Bundle bundle=new Bundle();
				bundle.putString("gift","gfit");
				glodFragment.setArguments(bundle);
			}
			ActivityListener.CallFragmentSwitch(
					glodFragment, "glod");
			
		}else if(flag == 6) {
			DayTaskFragment dayTaskFragment = new DayTaskFragment();
			ActivityListener.CallFragmentSwitch(dayTaskFragment, "day");
			
		}else if(flag ==7){
			LVFragment lvFragment = new LVFragment();
			ActivityListener.CallFragmentSwitch(lvFragment, "LV");
		}else if(flag ==8){
			ModifyInformationFragment modifyInformationFragment=new ModifyInformationFragment();
			ActivityListener.CallFragmentSwitch(modifyInformationFragment, "modify");
		}else if(flag ==9){
			// Flag 9 expects a map with the keys "actcle" and "postion". Position is parsed
			// through toString, so an Integer 3 and a String "3" both give 3, while a missing key
			// throws NullPointerException.
			Map<String, Object> map=(Map<String, Object>) tag;
			RecordSoundFragment recordSoundFragment=new RecordSoundFragment();
			Bundle bundle=new Bundle();
			bundle.putSerializable("acticle", (Acticle)map.get("actcle"));
			bundle.putInt("postion",Integer.valueOf(map.get("postion").toString()));
			recordSoundFragment.setArguments(bundle);
			ActivityListener.CallFragmentSwitch(recordSoundFragment, "record");
		}

	}

	protected ThreadPool pool = new ThreadPool(1, 8, 1, 5);

	@SuppressWarnings("unchecked")
	public void runTask() {
		// Flag 0 makes TaskCallBack route the result to sinitData. No URL is passed to execute.
		acticleTask = new ActicleTask();
		acticleTask.setCallBack(this);
		acticleTask.setFalg(0);
		acticleTask.setDb(db);
		acticleTask.setContext(getActivity());
		acticleTask.execute();
	}

	@SuppressWarnings("unchecked")
	public void SaverunTask() {

		// Same as runTask, but also hands the task the saved list size and saveFlag.
		acticleTask = new ActicleTask();
		acticleTask.setCallBack(this);
		acticleTask.setFalg(0);
		acticleTask.setDb(db);
		acticleTask.setPostion(postioncount);
		acticleTask.setSaveFalg(saveFlag);
		acticleTask.setContext(getActivity());
		acticleTask.execute();

	}

	@SuppressWarnings("unchecked")
	public void runTaskMore(String url, long ltime) {
		System.out.println(url + Util.paresDateString(ltime));
		// The request URL is url with the formatted ltime appended, and the same ltime also goes
		// to the task through setLtime.
		acticleTask = new ActicleTask();
		acticleTask.setCallBack(this);
		acticleTask.setLtime(ltime);
		acticleTask.setFalg(1);
		acticleTask.setDb(db);
		acticleTask.setContext(getActivity());
		acticleTask.execute(url + Util.paresDateString(ltime));
	}

	protected boolean flagfush = false;

	public void runTaskMoreTime(String url, long ltime) {
		acticleTask = new ActicleTask();
		// This uses its own callback, not TaskCallBack. It acts only while flagChuanYue is set
		// and the fragment is still attached, and it treats a result of one item or fewer as a
		// failure.
		acticleTask.setCallBack(new TaskListener() {

			@Override
			public void TaskCallBack(ActicleList acticleList, int flag,
					boolean flagCache) {
				
				if (flagChuanYue && getActivity() != null) {
					if (acticleList != null && acticleList.result != null
							&& acticleList.result.size() > 1) {
						flagTime = false;
						// Every Pubtime is converted in place with parseDateYHD before sinitData
						// sees the list.
						for (int i = 0; i < acticleList.result.size(); i++) {
							acticleList.result.get(i).Pubtime = Util
									.parseDateYHD(acticleList.result.get(i).Pubtime);
						}
						// Here cache receives 0 as the previous size, whereas TaskCallBack passes
						// the size measured before loading. adapater must already be set by the
						// subclass before notifyDataSetChanged runs.
						sinitData(acticleList);
						if (flagCache)
							cache(flag, 0);
						GoneChuanYuew();
						adapater.notifyDataSetChanged();
						Toast.makeText(
								BaseFragment.this.getActivity(),
								"穿越成功",
								Toast.LENGTH_LONG).show();
					} else {
						flagTime = true;
						Toast.makeText(BaseFragment.this.getActivity(),
								"穿越失败，重新穿越",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		acticleTask.setLtime(ltime);
		acticleTask.setFalg(1);
		acticleTask.setDb(db);
		acticleTask.setContext(getActivity());
		acticleTask.execute(url + Util.paresDateString(ltime));
	}

	/**
	 * Hook for subclasses, called after a successful load in runTaskMoreTime and before the
	 * adapter is notified.
	 */
	public void GoneChuanYuew() {

	}

	@Override
	public void TaskCallBack(ActicleList acticleList, int falg, boolean flagCache) {
		flagfush = false;
		// isize is taken before sinitData or MoreData change the list. For example, with 20 items
		// shown and a flag 1 load of 10 more, cache receives (1, 20).
		int isize = 0;
		if (list != null)
			isize = list.size();
		if (falg == 0) {
			// A normal refresh is ignored while flagChuanYue is set, so it cannot overwrite the
			// results loaded by runTaskMoreTime, and once the fragment has left its activity.
			if (!flagChuanYue && getActivity() != null) {
				sinitData(acticleList);
				if (flagCache)
					cache(falg, isize);
			}
		} else if ((1 == falg)) {
			isGetMore = false;
			MoreData(acticleList);
			if (flagCache)
				cache(falg, isize);
		}

	}

	@Override
	public void DbDeleteFa(String id) {
		db.DeleteFavoriteId(id);
	}

	/**
	 * Returns false for a null context, when there is no Wi-Fi network info, or when Wi-Fi is not
	 * connected.
	 */
	public boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isConnected();
			}
		}
		return false;
	}

	protected abstract void cache(int falg, int isize);

	protected abstract void sinitData(ActicleList actcleList);

	protected abstract void MoreData(ActicleList acticleList);

	protected abstract void MoreRequset();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A more-request starts only when the list comes to rest, not during a drag or fling.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (loadingMore && !isGetMore) {
				loadingMore = false;
				// 加载更多
				isGetMore = true;
				MoreRequset();
			}
		}
	}

	protected abstract void onScrooltitleAnimation(AbsListView view,
			int firstVisibleItem);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (saveFlag) {
			// list must be non-null whenever saveFlag is true.
			postioncount = list.size();
			postionfist = firstVisibleItem;
		}
		onScrooltitleAnimation(view, firstVisibleItem);
		// Sets loadingMore when the last visible row is within four rows of the end. For example,
		// with first 10, visible 8 and total 20, 18 > 16 gives true, while first 5 gives 13 > 16,
		// which is false.
		if (firstVisibleItem + visibleItemCount > totalItemCount - 4)
			loadingMore = true;
		else
			loadingMore = false;
	}

	@Override
	public void CallShare(String path,String content,String shareUid,int position,View view,UmengShare.shareCallBack saBack) {
		ActivityListener.CallShare(path,content,shareUid,position,view,saBack);
	}

	@Override
	public void onDestroy() {
		// Looks at the top back stack entry at the moment this fragment is destroyed. An empty
		// back stack, or a name other than the four checked, leaves the action bar untouched.
		if (getFragmentManager().getBackStackEntryCount() != 0) {
			String last = getFragmentManager()
					.getBackStackEntryAt(
							getFragmentManager().getBackStackEntryCount() - 1)
					.getName();
			if (last.equals("compile")) {
				// Only the compile and my cases also ask the host to show a specific action bar.
				ActivityListener.CallShowActionBar();
				ActivityListener.ActionbarChage(getResources().getString(
						R.string.zb_basefragment_comple_title));
			} else if (last.equals("personal"))
				ActivityListener.ActionbarChage(getResources().getString(
						R.string.zb_basefragment_personal_home_title));
			else if (last.equals("main")) {
				ActivityListener.ActionbarChage(getResources().getString(
						R.string.app_name));
			} else if (last.equals("my")) {
				ActivityListener
						.ActionbarChage(getResources().getString(
								R.string.zb_basefragment_personal_home_title));
				ActivityListener.CallShowMyActionBar();
			}
		}
		super.onDestroy();
	}

	public void visilyActionbarGone() {

	}

	/**
	 * Draws a bitmap clipped to a rounded rectangle inset by margin on every side, without scaling
	 * it. CLAMP repeats the edge pixels wherever the rectangle extends past the bitmap.
	 */
	static protected class RoundedDrawable extends Drawable {
		protected final float cornerRadius;
		protected final int margin;
		protected final Paint paint;
		protected final BitmapShader bitmapShader;
		protected final RectF mRect = new RectF();

		RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			this.cornerRadius = cornerRadius;
			this.margin = margin;
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// For 100x100 bounds and a margin of 5, the rectangle becomes (5, 5, 95, 95). Until
			// the first bounds change mRect is empty, so draw paints nothing.
			mRect.set(margin, margin, bounds.width() - margin, bounds.height()
					- margin);
		}

		@Override
		public void draw(Canvas canvas) {

			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because the corners outside the rounded rectangle are left
			// transparent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);

		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);

		}

	}

	@Override
	public void dbSave(String id) {
		db.saveFavorite(id);

	}

	@Override
	public Boolean CallActicle(Acticle acticle) {
		// Returns true for every article, including null.
		return true;
	}

	@Override
	public void OpenLogin() {
		ActivityListener.OpenLogin();
	}

	@Override
	public void dbSaveGood(String id) {
		db.saveGood(id);
	}

	@Override
	public DisplayImageOptions AdapterOption() {
		// Adapters get holdOptions, not options or options1.
		return holdOptions;
	}

	@Override
	public Recorder getRecord() {
		return ActivityListener.GetAcitvityRecorder();
	}

	@Override
	public void AdapterRecord(RecordListener listener) {
		ActivityListener.setRecorderListener(listener);
	}
}
