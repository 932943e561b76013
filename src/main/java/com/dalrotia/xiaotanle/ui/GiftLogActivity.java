/*
 * Shows a two-page pager of gift logs, with winning records on page 0 and exchange records on page
 * 1, and a radio-button tab row that mirrors the pager in both directions. The intent extra "Type"
 * picks the starting page, and "FromNotify" decides whether leaving reopens MainActivity. The back
 * button and the back key both run beforeFinish before finish. Fragments can toggle the header
 * progress bar through setHeaderWaiting.
 */
package com.dalrotia.xiaotanle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.fragment.ExchangeLogFragment;
import com.dalrotia.xiaotanle.fragment.WinningLogFragment;

/**
 * 礼品记录界面（中奖记录、兑换记录）
 */
public class GiftLogActivity extends FragmentActivity implements View.OnClickListener {
	private int type;
	private ProgressBar progHeader;
	private RadioGroup pnlTabs;
	private ViewPager viewPager1;
	private boolean fromNotify = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_log);
		// The default of 1 opens on the exchange page; the value is used directly as a pager
		// index, so only 0 and 1 select a real page.
		type = getIntent().getIntExtra("Type", 1);
		fromNotify = getIntent().getBooleanExtra("FromNotify", false);

		ImageView btnBack = (ImageView) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		progHeader = (ProgressBar) this.findViewById(R.id.progHeader);
		pnlTabs = (RadioGroup) findViewById(R.id.pnlTabs);
		// Maps the checked button to its child index and scrolls there, so tab order in the layout
		// must match page order.
		pnlTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < pnlTabs.getChildCount(); i++) {
					if (pnlTabs.getChildAt(i).getId() == checkedId) {
						viewPager1.setCurrentItem(i, true);
						break;
					}
				}

			}
		});

		// Must be assigned before bindView and before any tab check fires, since both listeners
		// dereference this field.
		viewPager1 = (ViewPager) this.findViewById(R.id.viewPager1);
		bindView();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setHeaderWaiting(boolean show) {
		if (show) {
			progHeader.setVisibility(View.VISIBLE);
		} else {
			progHeader.setVisibility(View.GONE);
		}
	}

	private void bindView() {
		viewPager1.setAdapter(new SmileFragmentAdapter(getSupportFragmentManager()));
		viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				checkRadio(position);
			}
		});

		// Called after the page listener is attached, so a page change made here also checks the
		// matching tab.
		viewPager1.setCurrentItem(type);
	}

	/**
	 * Checks the tab at the given child index; a position outside the tab count leaves the tabs as
	 * they are.
	 */
	private void checkRadio(int position) {
		for (int i = 0; i < pnlTabs.getChildCount(); i++) {
			if (i == position) {
				((RadioButton) pnlTabs.getChildAt(i)).setChecked(true);
				break;
			}
		}
	}

	/**
	 * Lets fragments switch page with animation; positions at or past the tab count are ignored.
	 */
	public void selectTabPage(int position) {
		for (int i = 0; i < pnlTabs.getChildCount(); i++) {
			if (i == position) {
				viewPager1.setCurrentItem(i, true);
				break;
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter may drop and rebuild off-screen fragments, so each call builds a
	 * fresh fragment carrying its index under "position".
	 */
	public class SmileFragmentAdapter extends FragmentStatePagerAdapter {
		public SmileFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			if (i == 0) {
				fragment = new WinningLogFragment();
			} else if (i == 1) {
				fragment = new ExchangeLogFragment();
			}
			Bundle args = new Bundle();
			args.putInt("position", i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the tab count, and only indexes 0 and 1 get a fragment in getItem.
			return 2;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			beforeFinish();
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			beforeFinish();
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * When opened from a notification there may be no main screen below, so MainActivity is
	 * started with CLEAR_TOP, which brings an existing instance forward and removes the activities
	 * above it.
	 */
	private void beforeFinish() {
		if (fromNotify) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
