/*
 * Shows the user's daily tasks. onActivityCreated starts DayMoneyTask with the logged-in user's
 * id, after onCreateView has already found the ListView. The result callback then fills that list
 * with a new DayTaskAdapter. The article-list hooks inherited from BaseFragment are left empty.
 */
package com.dalrotia.xiaotanle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.DayMoneyTask;
import com.dalrotia.xiaotanle.adapter.DayTaskAdapter;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.DayTask;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.exError;

import java.util.ArrayList;

public class DayTaskFragment extends BaseFragment implements
		DayMoneyTask.DayTaskTaskListener {

	private ListView listViewDay;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so listViewDay is already set when the result arrives.
		initDayTaskData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initDayTaskData() {
		DayMoneyTask dayMoneyTask = new DayMoneyTask();
		dayMoneyTask.setDayTaskTaskListener(this);
		// getUserLogin must return a non-null login here, or reading UserId throws
		// NullPointerException.
		dayMoneyTask.execute(UserLogin.getUserLogin(getActivity()).UserId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActivityListener.ActionbarChage("每日任务");
		view = inflater.inflate(R.layout.daytask_layout, container, false);
		listViewDay = (ListView)view.findViewById(R.id.daytask_listview_id);
		return view;
	}


	@Override
	protected void sinitData(ActicleList actcleList) {

		
	}

	@Override
	protected void MoreData(ActicleList acticleList) {


	}

	@Override
	protected void MoreRequset() {
		

	}

	@Override
	protected void cache(int falg, int isize) {

	}

	@Override
	protected void onScrooltitleAnimation(AbsListView view, int firstVisibleItem) {

	}

	@Override
	public void DayTaskResultDate(ArrayList<DayTask> dayTasks) {
		 // A new adapter is built for each result, so it replaces whatever the list showed before.
		 listViewDay.setAdapter(new DayTaskAdapter(dayTasks));
	}

	@Override
	public void DayTaskResultErro(exError error) {

	}

}
