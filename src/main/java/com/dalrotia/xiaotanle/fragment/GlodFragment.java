/*
 * Hosts a two-page pager, PanziFragment then GiftFragment, switched both by swiping and by a radio
 * group, above a label showing the user's coin balance. The page listener checks the matching
 * radio button and the radio listener moves the pager, so each control keeps the other in step.
 * The balance label is filled from UserLogin on creation and on each onResume, and PanziFragment
 * can overwrite it through setmoney. A "gift" argument opens the pager on the gift page instead of
 * the first.
 */
package com.dalrotia.xiaotanle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.UserLogin;

public class GlodFragment extends BaseFragment implements View.OnClickListener, PanziFragment.MoneyTextListener {
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private RadioButton Rglod;
    private RadioButton Rgift;
    private TextView money;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated and needs money, Rglod and viewPager, all of which
        // are set in onCreateView.
        initMoney();
        // Checking the first button moves the pager to page 0 through the radio listener. The
        // posted setCurrentItem below runs later, so a postion of 1 still wins.
        Rglod.setChecked(true);
        if (getArguments() != null) {
            if (getArguments().getString("gift") != null) {
                postion = 1;
                System.out.println("kkkkk");
            }
        }
        // postion is a field, so once set to 1 it stays 1 on later calls. Posted: this runs inside
        // the fragment transaction, and the pager's own page transaction may not run from there.
        viewPager.post(new Runnable() {
            public void run() {
                viewPager.setCurrentItem(postion);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ActivityListener.ActionbarChage("金币抽奖");
        PersonFlag = 3;
        view = inflater.inflate(R.layout.glod_fragment_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 checks the gift button, which matches the adapter's two
                // pages.
                if (position == 0) {
                    Rglod.setChecked(true);
                } else Rgift.setChecked(true);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        radioGroup = (RadioGroup) view.findViewById(R.id.glod_selcete);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                // Any checked id other than the gold button moves the pager to page 1.
                if (id == R.id.glod_glod) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }

            }
        });
        money = (TextView) view.findViewById(R.id.glod_money);

        Rglod = (RadioButton) view.findViewById(R.id.glod_glod);
        Rgift = (RadioButton) view.findViewById(R.id.glod_gift);
        // Uses the child fragment manager so the pages are nested in this fragment.
        // FragmentStatePagerAdapter may destroy pages and build them again, and each rebuild goes
        // through getItem.
        viewPager.setAdapter(new SmileFragmentAdapter(getChildFragmentManager()));
        return view;
    }

    void initMoney() {
        money.setText(UserLogin.getUserLogin(getActivity()).Money);
    }

    public class SmileFragmentAdapter extends FragmentStatePagerAdapter {

        public SmileFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getCount is 2, so position is only 0 or 1 and fragment is never null at setArguments.
            if (position == 0) {
                // PanziFragment gets this fragment as its MoneyTextListener, so it can update the
                // balance label through setmoney.
                fragment = new PanziFragment(GlodFragment.this);
            } else if (position == 1) {
                fragment = new GiftFragment();
            }
            Bundle bundle = new Bundle();
            // Each page receives its own index under "position".
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from an exchange, the balance may have changed.
        Bind();
    }

    /**
     * Does the same as initMoney: it shows the Money string read from UserLogin.
     */
    public void Bind() {
        money.setText(UserLogin.getUserLogin(getActivity()).Money);
    }

    /**
     * Page to open: 0 by default, or 1 when a "gift" argument is present.
     */
    private int postion = 0;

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

    /**
     * Called by PanziFragment with new balance text. Only the label changes here, and the next
     * onResume sets it from UserLogin again.
     */
    @Override
    public void setmoney(String s) {
        money.setText(s);
    }


}
