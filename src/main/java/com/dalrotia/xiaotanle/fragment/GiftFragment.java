/*
 * Lists the exchangeable gifts in a grid and starts an exchange when one is tapped.
 * onActivityCreated starts a GiftListTask for the signed-in user, and its result callback stores
 * the GiftArrary and binds it to the grid, so taps index into that same result list. A tap
 * compares the gift's price with the user's coin balance. It then either opens a confirmation
 * dialog, whose confirm button opens FwardInformationAcivity with the gift, or shows a toast.
 */
package com.dalrotia.xiaotanle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.GiftListTask;
import com.dalrotia.xiaotanle.adapter.giftAdapter;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.GiftArrary;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.exError;
import com.dalrotia.xiaotanle.ui.FwardInformationAcivity;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.view.ConfirmDialog;

/**
 * 实现礼物用于展示
 */
public class GiftFragment extends BaseFragment implements GiftListTask.GiftListTaskListener {
    private GridView gridView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The request starts before super.onActivityCreated, and the grid is filled only later,
        // when the callback arrives.
        initdata();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PersonFlag = 4;
        view = inflater.inflate(R.layout.gift_grideview_fragment, container,
                false);
        gridView = (GridView) view.findViewById(R.id.gift_grideview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, final int position,
                                    long arg3) {
                // The balance is held as a string and parsed here. A gift priced exactly at the
                // balance still counts as affordable.
                if (giftArrary.result.get(position).Money <= Integer.valueOf(UserLogin.getUserLogin(getActivity()).Money)) {
                    String prefix = "是否兑换价值";
                    String price = String.valueOf(giftArrary.result.get(position).Money);
                    String unit = "金币的";
                    String giftName = giftArrary.result.get(position).GiftName;
                    String suffix = "请确认";
                    SpannableStringBuilder message = new SpannableStringBuilder(prefix + price + unit + giftName + suffix);

                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.zb_bule_tab));
                    // With the six-character prefix and price "500", the first span covers
                    // characters 6 to 9, colouring just the price. The second span starts after
                    // the three-character unit, at 12, and runs for the gift name's length.
                    message.setSpan(span, prefix.length(), prefix.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span = new ForegroundColorSpan(getResources().getColor(R.color.zb_bule_tab));
                    message.setSpan(span, prefix.length() + price.length() + unit.length(), prefix.length() + price.length() + unit.length()
                            + giftName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // dialog2 is a field, not a local, so both button listeners can refer to the
                    // dialog even though it is assigned only after the constructor returns.
                    dialog2 = new ConfirmDialog(getActivity(), message, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FwardInformationAcivity.class);
                            intent.putExtra("gift", giftArrary.result.get(position));
                            intent.putExtra("flag", false);
                            startActivity(intent);

                            dialog2.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();

                        }
                    }, R.style.MyDialog);
                    dialog2.show();
                    dialog2.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(getActivity(), 40), ViewGroup.LayoutParams.WRAP_CONTENT);//Dialog宽度为屏幕宽度减去40dp
                } else {

                    Toast.makeText(getActivity(), "亲，您的金币不够兑换次礼物，请赚取足够的金币再来领取哦", Toast.LENGTH_LONG).show();
                }


            }
        });
        return view;
    }

    private GiftArrary giftArrary;
    ConfirmDialog dialog2;

    private void initdata() {
        GiftListTask task = new GiftListTask();
        task.setGiftListTaskListener(this);
        task.execute(UserLogin.getUserLogin(getActivity()).UserId);
    }


    /**
     * These BaseFragment hooks do nothing in this fragment.
     */
    @Override
    protected void sinitData(ActicleList acticleList) {

    }

    @Override
    protected void MoreData(ActicleList acticleList) {
    }

    @Override
    protected void MoreRequset() {
    }

    @Override
    protected void cache(int pullDown, int count) {
    }

    @Override
    protected void onScrooltitleAnimation(AbsListView listview, int first) {

    }


    @Override
    public void GiftListResultDate(GiftArrary giftlistarray) {
        // Kept so that onItemClick can look up the tapped gift by position in the same list the
        // adapter shows.
        this.giftArrary = giftlistarray;
        gridView.setAdapter(new giftAdapter(giftlistarray, getActivity(), options));

    }

    @Override
    public void GiftListResultErro(exError exError) {
    }


}
