/*
 * Shows the static level-introduction layout under its own action bar title; the data, paging,
 * cache and scroll hooks inherited from BaseFragment are overridden with empty bodies, so nothing
 * is loaded or animated.
 */
package com.dalrotia.xiaotanle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.enty.ActicleList;

public class LVFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActivityListener.ActionbarChage("等级介绍");
		// view is the field inherited from BaseFragment.
		view=inflater.inflate(R.layout.level, container,false);		
		return view;
	}
	
	@Override
	protected void sinitData(ActicleList actList) {
		
	}
	@Override
	protected void MoreData(ActicleList actList) {
	}
	@Override
	protected void MoreRequset() {
	}
	@Override
	protected void cache(int flag,int size) {
	    }

	
	
	@Override
	protected void onScrooltitleAnimation(AbsListView view, int firstVisibleItem) {
	    }
	
}
