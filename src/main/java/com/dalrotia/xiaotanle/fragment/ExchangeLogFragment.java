/*
 * Shows the signed-in user's exchange records in a pull-to-refresh list, fetched in pages of
 * PAGE_SIZE through ExchangeLogTask. onActivityCreated calls showPage, which either reattaches an
 * existing adapter or starts the first load. loadData and requestHistory then run the task, and
 * its two callbacks hide the waiting panel, header indicator and list footer before appending rows
 * or showing the offline panel. Pulling down clears the list and loads the first page again, while
 * scrolling near the end sends the last row's LogId to fetch the next page. logList, adapter and
 * hasMore are shared by all these steps, and the adapter reads logList directly.
 */
package com.dalrotia.xiaotanle.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.ExchangeLogTask;
import com.dalrotia.xiaotanle.enty.ExchangeLog;
import com.dalrotia.xiaotanle.enty.ExchangeLogArrary;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.ui.GiftLogActivity;
import com.dalrotia.xiaotanle.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示兑换记录
 */
public class ExchangeLogFragment extends Fragment implements View.OnClickListener, ExchangeLogTask.ExchangeLogTaskListener {
    /**
     * Host activity, cast in onCreate, so the fragment can only live in a GiftLogActivity; any
     * other host makes the cast throw ClassCastException. Its header indicator is switched on and
     * off around each request.
     */
    private GiftLogActivity parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = (GiftLogActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_exchangelog_list, container,
                false);
        initView(view);
        return view;
    }

    /**
     * 刷新listView的控件
     */
    private PullToRefreshListView pullToRefreshListView;
    // 线上获取数据等待
    private LinearLayout pnlWaiting;
    // 线上获取空数据
    private LinearLayout pnlEmpty;
    /**
     * Shown when a request fails while no rows are loaded; every new load hides it again.
     */
    private LinearLayout pnlOffline;
    /**
     * Sent to the server as the page size, and also the threshold that ends paging: a page with
     * fewer rows than this is taken as the last.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 初始化界面控件
     */
    private void initView(View view) {
        // Every panel starts hidden except the waiting panel, so the full-screen wait is what
        // shows until showPage or a result changes it.
        pnlWaiting = (LinearLayout) view.findViewById(R.id.pnlWaiting);
        pnlWaiting.setVisibility(View.VISIBLE);
        pnlEmpty = (LinearLayout) view.findViewById(R.id.pnlEmpty);
        pnlEmpty.setVisibility(View.GONE);
        pnlOffline = (LinearLayout) view.findViewById(R.id.pnlOffline);
        pnlOffline.setVisibility(View.GONE);
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.main_refresh_list);
        pullToRefreshListView.setVisibility(View.GONE);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Clearing the list makes requestHistory take the first-page branch, so
                        // the Integer.MAX_VALUE start id below is not sent. The adapter wraps the
                        // list, so it is told at once.
                        logList.clear();
                        adapter.notifyDataSetChanged();
                        loadData(Integer.MAX_VALUE);
                        parent.setHeaderWaiting(true);
                    }
                });
        pullToRefreshListView.onRefreshComplete();
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        // The footer row holds the paging spinner. It is added while the list has no adapter yet,
        // as ListView on older platforms requires for footers. Its visibility also serves as the
        // page-load-in-progress check in onScroll.
        footerWaiting = getActivity().getLayoutInflater().inflate(R.layout.list_item_refresh_footer, null);
        footerWaiting.setVisibility(View.GONE);
        listView.addFooterView(footerWaiting);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer rows. A load fires once the visible
                // rows end four or fewer items before that total, also after a fast fling or when
                // all rows fit on screen.
                if (adapter != null && hasMore && footerWaiting.getVisibility() == View.GONE && visibleItemCount >= 1) {
                    // With firstVisibleItem 10 and visibleItemCount 8, lastItemPosition is 18; if
                    // totalItemCount is 22, the test 18 >= 22 - 4 passes and the next page is
                    // requested.
                    int lastItemPosition = firstVisibleItem + visibleItemCount;
                    if (lastItemPosition >= totalItemCount - 4) {
                        onFooterRefresh(footerWaiting);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * 显示页面
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showPage();
    }

    /**
     * 显示/刷新页面
     */
    private void showPage() {
        // pnlWaiting is null only before initView has run, and then nothing is done.
        if (pnlWaiting != null) {
            // An existing adapter means rows were loaded by an earlier view of this fragment, so
            // the newly inflated ListView gets it back without a request. Otherwise the first page
            // is loaded, and Integer.MAX_VALUE is not sent because logList is empty.
            if (adapter != null) {
                pnlWaiting.setVisibility(View.GONE);
                pnlEmpty.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
            } else {
                pnlWaiting.setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);
                loadData(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData(int startId) {
        // A detached fragment has no activity and skips the load entirely, leaving the indicators
        // as they were.
        if (this.getActivity() != null) {
            // Reset on every load; only the result callbacks can turn it off again.
            hasMore = true;
            pnlOffline.setVisibility(View.GONE);
            // With no adapter yet, meaning nothing has loaded, the full-screen waiting panel is
            // used. Once rows exist, only the header indicator below is turned on, so the two
            // never show together.
            if (adapter == null) {
                pnlWaiting.setVisibility(View.VISIBLE);
            }
            if (pnlWaiting.getVisibility() == View.GONE) {
                parent.setHeaderWaiting(true);
            } else {
                parent.setHeaderWaiting(false);
            }
            pnlEmpty.setVisibility(View.GONE);
            requestHistory(startId);
        }
    }

    private ExchangeLogTask taskRequestHistory;

    private void requestHistory(int startId) {
        // A request still running is cancelled, with interruption, before a new one replaces it in
        // taskRequestHistory.
        if (taskRequestHistory != null && taskRequestHistory.getStatus().equals(AsyncTask.Status.RUNNING)) {
            taskRequestHistory.cancel(true);
        }
        if (taskRequestHistory != null && taskRequestHistory.getStatus().equals(AsyncTask.Status.RUNNING)) {
            taskRequestHistory.cancel(true);
        }
        // An empty list means a first-page request, which sends only the user id and page size
        // under LOG_USER_INIT_FLAG. Otherwise LOG_USER_PAGE_FLAG adds startId as a third argument,
        // so the start id is sent only when rows are already loaded.
        if (logList == null || logList.size() < 1) {
            taskRequestHistory = new ExchangeLogTask();
            taskRequestHistory.setLog_flag(ExchangeLogTask.LOG_USER_INIT_FLAG);
            taskRequestHistory.setExchangeLogTaskListener(this);
            taskRequestHistory.execute(
                    UserLogin.getUserLogin(getActivity()).UserId,
                    String.valueOf(PAGE_SIZE));
        } else {
            taskRequestHistory = new ExchangeLogTask();
            taskRequestHistory.setLog_flag(ExchangeLogTask.LOG_USER_PAGE_FLAG);
            taskRequestHistory.setExchangeLogTaskListener(this);
            taskRequestHistory.execute(
                    UserLogin.getUserLogin(getActivity()).UserId,
                    String.valueOf(PAGE_SIZE),
                    String.valueOf(startId));
        }
    }

    @Override
    public void onClick(View v) {

    }

    private View footerWaiting = null;
    private boolean hasMore = true;
    /**
     * 兑换记录列表
     */
    private ListView listView;
    /**
     * Created once, by the first bindList call that has rows, around logList itself. Later pages
     * are added to that same list and shown through notifyDataSetChanged. The adapter outlives
     * view recreation, so showPage can reattach it.
     */
    private ExchangeLogAdapter adapter;
    private List<ExchangeLog> logList = new ArrayList<ExchangeLog>();

    /**
     * 绑定列表数据
     */
    private void bindList() {
        // A load that leaves no rows hides the list and shows the empty panel instead.
        if (logList.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ExchangeLogAdapter(logList);
                listView.setAdapter(adapter);
            }
            pullToRefreshListView.setVisibility(View.VISIBLE);
            pnlEmpty.setVisibility(View.GONE);
        } else {
            pullToRefreshListView.setVisibility(View.GONE);
            pnlEmpty.setVisibility(View.VISIBLE);
        }
    }

    /** ListView滚动到最底端刷新 */
    protected void onFooterRefresh(View view) {
        // Paging needs at least one loaded row, since the next request starts from the last row's
        // LogId.
        if (adapter != null && adapter.getCount() > 0) {
            if (hasMore == true) {
                // Showing the footer first also stops further onScroll triggers until a callback
                // hides it again.
                view.setVisibility(View.VISIBLE);
                int startId = adapter.getItem(adapter.getCount() - 1).LogId;
                loadData(startId);
            }
        }
    }

    @Override
    public void ExchangeLogResultDate(ExchangeLogArrary page) {
        // Every indicator is reset first, so a result ends a first load and a page load the same
        // way.
        pnlWaiting.setVisibility(View.GONE);
        parent.setHeaderWaiting(false);
        pullToRefreshListView.onRefreshComplete();
        footerWaiting.setVisibility(View.GONE);
        if (logList == null && logList.size() < 1) {
            logList = page.result;
            bindList();
        } else {
            // The adapter shares logList, so the appended rows appear once bindList notifies it.
            logList.addAll(page.result);
            bindList();
        }
        // A short page is the last one. For example, 12 rows on the first page stop paging, and
        // so do 5 more after 20 rows.
        if (page.result == null || page.result.size() < PAGE_SIZE) {
            hasMore = false;
        }
    }

    @Override
    public void ExchangeLogResultErro(exError error) {
        // The loading indicators are hidden as for a result. Paging stops until the next pull,
        // and with no rows the offline panel shows.
        pnlWaiting.setVisibility(View.GONE);
        parent.setHeaderWaiting(false);
        pullToRefreshListView.onRefreshComplete();
        footerWaiting.setVisibility(View.GONE);
        hasMore = false;
        if (logList.size() < 1) {
            pnlOffline.setVisibility(View.VISIBLE);
        }
    }

    /** 兑换记录列表 */
    protected class ExchangeLogAdapter extends BaseAdapter {
        /**
         * Taken from the activity when the adapter is built, so the adapter can only be created
         * while the fragment is attached.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();
        private List<ExchangeLog> list;

        /**
         * Keeps the list as given, so later changes to the caller's list show after
         * notifyDataSetChanged.
         */
        public ExchangeLogAdapter(List<ExchangeLog> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public ExchangeLog getItem(int position) {
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /** 清空list */
        public void clear() {
            list.clear();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ExchangeLog item = list.get(position);
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in. Its TextViews are kept in
            // a ViewHolder tag so that recycled rows skip the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_winninglog, null);
                holder = new ViewHolder();
                holder.labName = (TextView) view.findViewById(R.id.labName);
                holder.labDate = (TextView) view.findViewById(R.id.labDate);
                holder.labStatus = (TextView) view.findViewById(R.id.labStatus);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.labName.setText(item.GiftName);
            // CreateDate is passed to new Date as milliseconds since the epoch and shown as
            // year-month-day only.
            holder.labDate.setText(StringUtils.formatDateTime(new Date(item.CreateDate), "yyyy-MM-dd"));
            // Statuses -2, -1 and 0 share the tab colour, and 1 is grey. Any other value sets
            // neither text nor colour, so a recycled row keeps what it last showed.
            switch (item.Status) {
                case -2:
                    holder.labStatus.setText("已过期");
                    holder.labStatus.setTextColor(getResources().getColor(R.color.zb_bule_tab));
                    break;
                case -1:
                    holder.labStatus.setText("为领取");
                    holder.labStatus.setTextColor(getResources().getColor(R.color.zb_bule_tab));
                    break;
                case 0:
                    holder.labStatus.setText("确认中");
                    holder.labStatus.setTextColor(getResources().getColor(R.color.zb_bule_tab));
                    break;
                case 1:
                    holder.labStatus.setText("已兑换");
                    holder.labStatus.setTextColor(Color.rgb(153, 153, 153));
                    break;
            }
            return view;
        }

        private class ViewHolder {
            TextView labName;
            TextView labDate;
            TextView labStatus;
        }
    }
}
