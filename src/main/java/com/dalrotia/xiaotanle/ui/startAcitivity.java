/*
 * Launch screen with two paths chosen by a stored flag. When SharedPreferencesUtil.getStartFirst
 * returns true, it shows one full-screen image for two seconds and then opens MainActivity.
 * Otherwise it records the flag with PutStartFirst and shows a three-page StartFragment pager,
 * whose three dot images mark the current page. The splash image is the bundled default unless a
 * stored background exists and the online parameter "StartPagePic" is present, in which case a
 * cached file is decoded off the main thread.
 */
package com.dalrotia.xiaotanle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.UILApplication;
import com.dalrotia.xiaotanle.fragment.StartFragment;
import com.dalrotia.xiaotanle.util.SharedPreferencesUtil;

import java.io.File;

public class startAcitivity extends FragmentActivity {
	ImageView imageView;
	private ViewPager viewPager;
	private Handler handler = new Handler();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView image_01;
	private ImageView image_02;
	private ImageView image_03;

	private void StartFirstInit() {
		setContentView(R.layout.startviewpager); // 初始化控件
		viewPager = (ViewPager) findViewById(R.id.start_main_viewpager);
		viewPager.setAdapter(new StartPagerAdapter(getSupportFragmentManager()));
		image_01 = (ImageView) findViewById(R.id.start_got_01);
		image_02 = (ImageView) findViewById(R.id.start_got_02);
		image_03 = (ImageView) findViewById(R.id.start_got_03);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Enlarges the dot for the selected page and resets the other two; only positions 0 to
			// 2 exist, matching getCount.
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					image_01.setBackgroundResource(R.drawable.start_got_big);
					image_02.setBackgroundResource(R.drawable.start_got);
					image_03.setBackgroundResource(R.drawable.start_got);
				}
				if (position == 1) {
					image_02.setBackgroundResource(R.drawable.start_got_big);
					image_01.setBackgroundResource(R.drawable.start_got);
					image_03.setBackgroundResource(R.drawable.start_got);
				}
				if (position == 2) {
					image_03.setBackgroundResource(R.drawable.start_got_big);
					image_02.setBackgroundResource(R.drawable.start_got);
					image_01.setBackgroundResource(R.drawable.start_got);
				}
			}
		});

	}

	/**
	 * Runs only when a stored background is set; imageView must already exist because both posted
	 * runnables use it.
	 */
	private void background() {
		String url = MobclickAgent.getConfigParams(this, "StartPagePic");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null value, or one of 5 characters or fewer, counts as no picture; the value
				// only acts as this switch, and the image always comes from the fixed cached path.
				if (url != null && url.length() > 5) {
					final Bitmap bitmap = BitmapFactory.decodeFile(new File("/sdcard/xiaotanle/zbbackground")
							.toString());
					// The handler was created with the activity on the main thread, so view
					// updates are posted back there; a failed decode returns null and falls back
					// to the default drawable.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap == null) {
								imageView.setBackgroundResource(R.drawable.zb_start);
							} else {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} else {
					// without the online parameter (not fetched yet, or too short) the default shows
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setBackgroundResource(R.drawable.zb_start);
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.loadNativeAdViews(this);
		if (SharedPreferencesUtil.getStartFirst(startAcitivity.this)) {
			imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (SharedPreferencesUtil.getStartBackground(startAcitivity.this) == null) {
				imageView.setBackgroundResource(R.drawable.zb_start);
			} else {
				background();
			}
			setContentView(imageView);
			// After 2000 ms MainActivity opens and this screen finishes, so back does not return
			// to it.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(startAcitivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}, 2000); // 延时2秒
		} else {
			SharedPreferencesUtil.PutStartFirst(startAcitivity.this);
			StartFirstInit();
		}

	}

	/**
	 * FragmentPagerAdapter keeps the pages it has created, so each of the three is built once,
	 * with its index stored under "postion".
	 */
	public class StartPagerAdapter extends FragmentPagerAdapter {

		public StartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			StartFragment fragment = new StartFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("postion", position);
			fragment.setArguments(bundle);
			return fragment;
		}

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Refreshes the online parameters so that a later launch can read "StartPagePic" in
		// background().
		MobclickAgent.updateOnlineConfig(this);
		super.onResume();
	}
}
