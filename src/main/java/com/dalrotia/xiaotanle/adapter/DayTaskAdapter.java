/*
 * Shows daily tasks, one row each with the task name, a progress message and an intro text,
 * reusing rows through a ViewHold stored as the view tag. Each task's ResultCode selects the
 * colour of its progress text.
 */
package com.dalrotia.xiaotanle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.enty.DayTask;

import java.util.ArrayList;

public class DayTaskAdapter extends BaseAdapter {
	private ArrayList<DayTask> dayTask;

	public class ViewHold {
		public TextView progress;
		public TextView money;
		public TextView name;
	}

	public DayTaskAdapter(ArrayList<DayTask> dayTask) {
		
		this.dayTask = dayTask;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHold holder;
		if (view == null) {
			holder = new ViewHold();
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.daytask_item, parent, false);
			holder.money = (TextView) view.findViewById(R.id.daytask_money);
			holder.name = (TextView) view.findViewById(R.id.daytask_name);
			holder.progress = (TextView) view.findViewById(R.id.daytask_progress);
			view.setTag(holder);
		} else {
			holder = (ViewHold) view.getTag();
		}
		holder.name.setText(dayTask.get(position).TaskName);
		// The progress view shows ResultMessage and the money view shows Intro, so view names and
		// field names differ.
		holder.progress.setText(dayTask.get(position).ResultMessage);
		holder.money.setText(dayTask.get(position).Intro);
		// ResultCode 1 means finished and gets the finished colour; any other value gets the
		// unfinished one. Both branches set a colour, so a recycled row never keeps the previous
		// row's colour.
		if (dayTask.get(position).ResultCode==1) {
			holder.progress.setTextColor(parent.getContext().getResources().getColor(R.color.zb_day_task_finsh_color));
		}else{
			holder.progress.setTextColor(parent.getContext().getResources().getColor(R.color.zb_day_task_unfinsh_color));
		}
		return view;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since its size is read directly.
		return dayTask.size();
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
