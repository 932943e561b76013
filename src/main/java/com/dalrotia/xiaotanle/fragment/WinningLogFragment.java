/*
 * Shows a list of gift records for the stored user id as a pull-to-refresh list, fetched in pages
 * of PAGE_SIZE rows through WinningLogTask and kept in logList. showPage, run once the activity
 * exists, either re-attaches an existing adapter or starts the first load. loadData resets the
 * state panels and the header indicator of the host GiftLogActivity, then requestHistory starts
 * the task. Scrolling near the end asks for the next page keyed by the last row's LogId, and
 * pulling down clears logList to start over. The task answers through WinningLogResultDate or
 * WinningLogResultErro, which end the loading signs and pick the list, empty or offline panel.
 */
package com.dalrotia.xiaotanle.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.WinningLogTask;
import com.dalrotia.xiaotanle.enty.Gift;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.WinningLog;
import com.dalrotia.xiaotanle.enty.WinningLogArrary;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.ui.FwardInformationAcivity;
import com.dalrotia.xiaotanle.ui.GiftLogActivity;
import com.dalrotia.xiaotanle.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WinningLogFragment extends Fragment implements View.OnClickListener,
        WinningLogTask.WinningLogTaskListener
{

    /**
     * The outer pull-to-refresh widget; it stays hidden until bindList has rows to show.
     */
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Latest request; requestHistory asks a still-running one to cancel before it starts the next.
     */
    WinningLogTask winningLogTask;
    private ListView listView;
    /**
     * Null until the first non-empty result; showPage and loadData treat null as no data shown
     * yet.
     */
    private WinningLogAdapter adapter;
    private LinearLayout pnlWaiting;
    private LinearLayout pnlEmpty;
    private LinearLayout pnlOffline;
    /**
     * Footer row shown while a further page loads; onScroll reads its visibility as the sign that
     * a page request is already under way.
     */
    private View footerWaiting = null;
    /**
     * Rows asked per request, and the size below which a page counts as the last one.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Whether another page may be requested; onScroll and onFooterRefresh load only while it is
     * true.
     */
    private boolean hasMore = true;
    /**
     * Host activity, cast in onCreate, so this fragment works only inside a GiftLogActivity; it
     * drives the header loading indicator.
     */
    private GiftLogActivity parent;
    /**
     * Rows in display order, made in the constructor and handed to the adapter as the same object,
     * so appending here and calling notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<WinningLog> logList;

    public WinningLogFragment()
    {
        logList = new ArrayList<WinningLog>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A host of any other type throws ClassCastException here.
        parent = (GiftLogActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.gift_winninglog_list, container,
                false);

        initView(view);

        return view;
    }

    /**
     * Sets the start state, with only the waiting panel visible, and wires the refresh, item
     * click, footer and scroll handlers before any data exists.
     */
    private void initView(View view)
    {
        this.pnlWaiting = (LinearLayout) view.findViewById(R.id.pnlWaiting);
        this.pnlWaiting.setVisibility(View.VISIBLE);// 数据正在加载中

        this.pnlEmpty = (LinearLayout) view.findViewById(R.id.pnlEmpty);
        this.pnlEmpty.setVisibility(View.GONE);// 空数据

        this.pnlOffline = (LinearLayout) view.findViewById(R.id.pnlOffline);
        this.pnlOffline.setVisibility(View.GONE);// 网络出错

        this.pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.main_refresh_list);
        this.pullToRefreshListView.setVisibility(View.GONE);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
                {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView)
                    {
                        // Clearing first makes requestHistory send the first-page request, so the
                        // new result replaces the rows instead of being appended. The adapter wraps
                        // logList, so it is told at once.
                        logList.clear();
                        adapter.notifyDataSetChanged();
                        // With logList now empty, requestHistory takes the first-page branch, so
                        // the MAX_VALUE start id is not sent.
                        loadData(Integer.MAX_VALUE);
                        parent.setHeaderWaiting(true);
                    }
                });
        pullToRefreshListView.onRefreshComplete();

        // Item clicks, the footer and the scroll listener go on the inner ListView, not on the
        // refresh wrapper.
        this.listView = this.pullToRefreshListView.getRefreshableView();

        this.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        // position counts the pull-to-refresh header row, so data index is
                        // position - 1; the loading footer after the rows is skipped. Only status
                        // -1 (not yet claimed) opens the claim screen.
                        if (position <= logList.size() && logList.get(position - 1).Status.intValue() == -1)
                        {
                            Intent intent = new Intent(getActivity(),
                                    FwardInformationAcivity.class);
                            intent.putExtra("LotteryId",
                                    logList.get(position - 1).LotteryId);
                            Gift mGift = new Gift();
                            mGift.GiftId = Integer.valueOf(logList.get(
                                    position - 1).GiftId);
                            mGift.GiftName = logList.get(position - 1).GiftName;
                            intent.putExtra("gift", mGift);
                            intent.putExtra("flag", true);
                            startActivity(intent);
                        }
                    }
                });
        this.listView.setFooterDividersEnabled(true);

        this.footerWaiting = getActivity().getLayoutInflater().inflate(
                R.layout.list_item_refresh_footer, null);
        this.footerWaiting.setVisibility(View.GONE);
        // The footer is added here, before any setAdapter call; before API 19 ListView throws if
        // addFooterView comes after an adapter is set.
        this.listView.addFooterView(footerWaiting);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                // Scrolling cannot start a page load before bindList has created the adapter for
                // the first page.
                if (adapter != null)
                {
                    if (hasMore && footerWaiting.getVisibility() == View.GONE
                            && visibleItemCount >= 1)
                    {
                        // Fires once the visible rows end four or fewer short of totalItemCount,
                        // which includes the header and footer rows, also after a fast fling or
                        // when all rows fit on screen.
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 4)
                        {
                            // For example, 20 rows plus header and footer make totalItemCount 22,
                            // so a load starts once firstVisibleItem + visibleItemCount reaches
                            // 18.
                            onFooterRefresh(footerWaiting);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs here because loadData needs getActivity() and the host activity.
        showPage();
    }

    private void showPage()
    {
        if (this.pnlWaiting != null)
        {
            // The adapter survives when the view is rebuilt while the fragment instance lives on,
            // so the kept rows are re-attached to the new ListView without a request.
            if (adapter != null)
            {
                this.pnlWaiting.setVisibility(View.GONE);
                this.pnlEmpty.setVisibility(View.GONE);
                this.pullToRefreshListView.setVisibility(View.VISIBLE);// 加载数据成功
                this.listView.setAdapter(adapter);
            } else
            {
                this.pnlWaiting.setVisibility(View.VISIBLE);// 数据正在加载中
                this.pullToRefreshListView.setVisibility(View.GONE);
                // No data yet: show the waiting panel and ask for the first page; logList is
                // empty, so the start id goes unused.
                loadData(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Does nothing once the fragment is detached, since getActivity() is null then.
     */
    private void loadData(int startid)
    {
        if (getActivity() != null)
        {
            // Every request re-opens paging; either result callback may clear the flag again.
            hasMore = true;
            this.pnlOffline.setVisibility(View.GONE);
            if (adapter == null)
            {
                // 尚未有数据时，全屏显示pnlWaiting
                this.pnlWaiting.setVisibility(View.VISIBLE);
            }

            // Only one loading sign shows at a time: during the first load the full-screen panel
            // is up and the header indicator is off; for later pages and refreshes the panel is
            // gone and the header indicator is on.
            if (this.pnlWaiting.getVisibility() == View.GONE)
            {
                parent.setHeaderWaiting(true);
            } else
            {
                parent.setHeaderWaiting(false);
            }
            this.pnlEmpty.setVisibility(View.GONE);

            requestHistory(startid);
        }
    }

    /**
     * Picks the request by logList: when empty it sends user id and PAGE_SIZE as a first-page
     * request, otherwise a page request that also sends startid.
     */
    private void requestHistory(int startid)
    {
        // A still-running previous task is asked to cancel, with interruption, before its
        // replacement starts.
        if (winningLogTask != null
                && winningLogTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            winningLogTask.cancel(true);
        }
        if (logList == null || logList.size() < 1)
        {
            winningLogTask = new WinningLogTask();
            winningLogTask.setLog_flag(WinningLogTask.LOG_USER_INIT_FLAG);
            winningLogTask.setWinningLogTaskListener(this);
            winningLogTask.execute(UserLogin.getUserLogin(getActivity()).UserId,
                    String.valueOf(PAGE_SIZE));

        } else
        {
            winningLogTask = new WinningLogTask();
            winningLogTask.setLog_flag(WinningLogTask.LOG_USER_PAGE_FLAG);
            winningLogTask.setWinningLogTaskListener(this);
            winningLogTask.execute(UserLogin.getUserLogin(getActivity()).UserId,
                    String.valueOf(PAGE_SIZE), String.valueOf(startid));

        }
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Shows logList if it has rows, else the empty panel; the adapter is built once over logList
     * itself, so later calls only need notifyDataSetChanged.
     */
    private void bindList()
    {
        if (logList.size() > 0)
        {
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            } else
            {
                adapter = new WinningLogAdapter(logList);
                this.listView.setAdapter(adapter);
            }
            this.pullToRefreshListView.setVisibility(View.VISIBLE);// 加载数据成功
            this.pnlEmpty.setVisibility(View.GONE);
        } else
        {
            this.pullToRefreshListView.setVisibility(View.GONE);
            this.pnlEmpty.setVisibility(View.VISIBLE);// 空数据
        }
    }

    /**
     * Requests the next page when rows exist and hasMore is set, keyed by the last row's LogId; a
     * last LogId of 1057, for example, leads to loadData(1057), which sends 1057 as startid.
     */
    protected void onFooterRefresh(View view)
    {
        if (adapter != null && adapter.getCount() > 0)
        {
            if (hasMore)
            {
                // Showing the footer first also makes onScroll skip further loads until a callback
                // hides it again.
                view.setVisibility(View.VISIBLE);
                int starid = Integer.valueOf(adapter
                        .getItem(adapter.getCount() - 1).LogId);

                loadData(starid);
            }
        }
    }

    /**
     * Row adapter over a list it does not copy; in bindList that list is logList.
     */
    protected class WinningLogAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        private List<WinningLog> list;

        public WinningLogAdapter(List<WinningLog> list)
        {
            // Uses the activity's inflater, so it must be built while the fragment is attached.
            inflater = getActivity().getLayoutInflater();
            this.list = list;
        }

        @Override
        public int getCount()
        {
            return list == null ? 0 : list.size();
        }

        @Override
        public WinningLog getItem(int position)
        {
            // A position at or past the end yields null instead of throwing.
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Empties the wrapped list itself, which is logList when built by bindList.
         */
        public void clear()
        {
            list.clear();
        }

        /**
         * Fills a row with gift name, creation date and status label, reusing convertView and its
         * ViewHolder when one is given.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent)
        {
            ViewHolder holder;
            final WinningLog item = list.get(position);

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.list_item_winninglog,
                        null);
                holder = new ViewHolder();
                holder.labName = (TextView) convertView
                        .findViewById(R.id.labName);
                holder.labDate = (TextView) convertView
                        .findViewById(R.id.labDate);
                holder.labStatus = (TextView) convertView
                        .findViewById(R.id.labStatus);
                // The holder is stored as the tag so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.labName.setText(item.GiftName);
            // CreateDate is taken as epoch milliseconds and shown as a day only, in yyyy-MM-dd
            // form.
            Date date = new Date(item.CreateDate.longValue());
            holder.labDate.setText(StringUtils.formatDateTime(date,
                    "yyyy-MM-dd"));
            /*
             * -2已过期
             * -1未领取
             * 0确认中
             * 1已兑换
             */
            switch (item.Status)
            {
            case -2:
                holder.labStatus.setText("已过期");
                holder.labStatus.setTextColor(getResources().getColor(
                        R.color.zb_bule_tab));// blue
                break;
            case -1:
                holder.labStatus.setText("为领取");
                holder.labStatus.setTextColor(getResources().getColor(
                        R.color.zb_bule_tab));// 蓝色
                break;
            case 0:
                holder.labStatus.setText("确认中");
                holder.labStatus.setTextColor(getResources().getColor(
                        R.color.zb_bule_tab));// 蓝色
                break;
            // Redeemed rows use gray text; the other three states share the blue tab color.
            case 1:
                holder.labStatus.setText("已兑换");
                holder.labStatus.setTextColor(Color.rgb(0x99, 0x99, 0x99));// gray
                break;
            }
            return convertView;
        }

        private class ViewHolder
        {
            TextView labName;
            TextView labDate;
            TextView labStatus;
        }
    }

    /**
     * Success callback from WinningLogTask: ends every loading sign, adds the page to logList,
     * rebinds and updates hasMore.
     */
    @Override
    public void WinningLogResultDate(WinningLogArrary page)
    {
        this.pnlWaiting.setVisibility(View.GONE);
        parent.setHeaderWaiting(false);
        // Ends the pull-refresh animation if a pull started this request.
        pullToRefreshListView.onRefreshComplete();
        this.footerWaiting.setVisibility(View.GONE);
        if (logList == null && logList.size() < 1)
        {
            logList = page.result;
            bindList();
        } else
        {
            // Appends, so a page request adds below the existing rows, while a refresh has already
            // cleared logList first.
            logList.addAll(page.result);
            bindList();
        }

        // Paging stops when a page comes back short. A first page of 12 stops it, and so does a
        // later page of 5 on top of 20.
        if (page.result == null || page.result.size() < PAGE_SIZE)
        {
            hasMore = false;
        }
    }

    /**
     * Failure callback from WinningLogTask; rows already shown stay as they are.
     */
    @Override
    public void WinningLogResultErro(exError error)
    {
        // The loading indicators are cleared as for a result. Paging stops until the next pull,
        // and with no rows the offline panel shows.
        this.pnlWaiting.setVisibility(View.GONE);
        parent.setHeaderWaiting(false);
        pullToRefreshListView.onRefreshComplete();
        this.footerWaiting.setVisibility(View.GONE);
        hasMore = false;
        if (logList.size() < 1)
        {
            this.pnlOffline.setVisibility(View.VISIBLE);// 网络出错
        }
    }
}
