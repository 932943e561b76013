/*
 * Shows one fixed panel of six buttons inflated from a single layout, and sends every button's
 * click to the one listener passed in, which must tell the buttons apart by view id. getCount is
 * fixed at 1, so the list holds only this row.
 */
package com.dalrotia.xiaotanle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalrotia.xiaotanle.R;

public class BaoheAdapoter extends BaseAdapter {
	public View.OnClickListener onClickListener;

	public BaoheAdapoter(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// The recycled view v is ignored, so each call builds and wires a new panel.
		v = LayoutInflater.from(parent.getContext()).inflate(R.layout.baohe,
				parent, false);

		Button BhModify = (Button) v.findViewById(R.id.baohe_modifyid);
		Button BhGift = (Button) v.findViewById(R.id.baohe_gift);
		Button Bhgold = (Button) v.findViewById(R.id.baohe_goldId);
		Button BhTask = (Button) v.findViewById(R.id.baohe_dailyId);
		Button Bhhaoping = (Button) v.findViewById(R.id.baohe_haoping);
		Button BhLV = (Button) v.findViewById(R.id.baohe_lv);

		Bhgold.setOnClickListener(onClickListener);
		BhModify.setOnClickListener(onClickListener);
		BhTask.setOnClickListener(onClickListener);
		Bhhaoping.setOnClickListener(onClickListener);
		BhLV.setOnClickListener(onClickListener);
		BhGift.setOnClickListener(onClickListener);
		return v;

	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

}
