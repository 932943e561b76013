/*
 * A page of the start-up walkthrough: the "postion" argument picks one of three background images,
 * and only the third page shows the button that opens MainActivity. The argument must be set,
 * because getArguments() is read without a check.
 */
package com.dalrotia.xiaotanle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.ui.MainActivity;

public class StartFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.startfragment, container, false);
        int postion = getArguments().getInt("postion");
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.start_fragment_layout_id);
        Button button = (Button) view.findViewById(R.id.start_fragment_image_id);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), MainActivity.class);
                startActivity(it);
                // Finishes the hosting activity so Back from MainActivity does not return to the
                // walkthrough.
                getActivity().finish();
            }
        });
        // Positions 0 and 1 hide the button and 2 shows it; any other value keeps the layout's own
        // background and button visibility.
        if (postion == 0) {
            relativeLayout.setBackgroundResource(R.drawable.start_01);
            button.setVisibility(View.GONE);
        }
        if (postion == 1) {
            relativeLayout.setBackgroundResource(R.drawable.start_02);
            button.setVisibility(View.GONE);
        }
        if (postion == 2) {
            relativeLayout.setBackgroundResource(R.drawable.start_03);
            button.setVisibility(View.VISIBLE);

        }
        return view;

    }

}
