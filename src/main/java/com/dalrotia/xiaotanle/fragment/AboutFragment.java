/*
 * Shows the about layout and keeps the host's action bar title in step with it, setting the title
 * when the view is created and replacing it when the fragment is destroyed. The host activity must
 * implement FragmentListener, because onAttach casts it and both title calls go through that
 * reference.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.listener.FragmentListener;

public class AboutFragment extends Fragment {
	private FragmentListener fragmentListener;
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentListener.
		fragmentListener=(FragmentListener) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentListener.ActionbarChage("关于我们");
		View v=inflater.inflate(R.layout.about, container, false);
		// consume touches so they do not reach views underneath
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return v;
	}
	
	@Override
	public void onDestroy() {
		// This runs in onDestroy, not onDestroyView, so the title changes only when the fragment
		// itself is destroyed.
		fragmentListener.ActionbarChage("更多");
		super.onDestroy();
	}

}
