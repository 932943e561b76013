package com.dalrotia.xiaotanle.animation;

import android.view.View;
import android.view.animation.Animation;

import com.dalrotia.xiaotanle.R;

public class CardAnimationListener implements Animation.AnimationListener {
	View clickedView;
	public CardAnimationListener(View view) {
		this.clickedView=view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animation.cancel();
		// The layouts are found from the grandparent, so the clicked view must sit two levels
		// below it.
		View vparent=(View) clickedView.getParent().getParent();
		vparent.findViewById(R.id.card_edit_layout).setVisibility(View.VISIBLE);
		vparent.findViewById(R.id.card_brush_layout_ani).setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
