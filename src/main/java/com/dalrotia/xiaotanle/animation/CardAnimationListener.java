package com.dalrotia.xiaotanle.animation;

import android.view.View;
import android.view.animation.Animation;

import com.dalrotia.xiaotanle.R;

public class CardAnimationListener implements Animation.AnimationListener {
	View Currtv;
	public CardAnimationListener(View tv) {
		this.Currtv=tv;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animation.cancel();
		// The layouts are found from the grandparent, so the animated view must sit two levels
		// below it.
		View vparent=(View) Currtv.getParent().getParent();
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
