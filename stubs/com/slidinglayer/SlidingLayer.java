// Stand-in for the SlidingLayer library: a layer that starts closed (hidden) and is opened or
// closed by code, sliding in from the side it sticks to. No dragging.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

	public static final int STICK_TO_BOTTOM = -5;

	public interface OnInteractListener {
		void onOpen();

		void onClose();

		void onOpened();

		void onClosed();
	}

	private OnInteractListener mListener;
	private int mStickTo;
	private boolean mOpened;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(INVISIBLE);
	}

	public void setOnInteractListener(OnInteractListener listener) {
		mListener = listener;
	}

	public void setStickTo(int stickTo) {
		mStickTo = stickTo;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void openLayer(boolean smoothAnim) {
		if (mOpened) return;
		if (mListener != null) mListener.onOpen();
		mOpened = true;
		setVisibility(VISIBLE);
		if (smoothAnim) slide(1, 0);
		// The library reports onOpened once the slide has finished; this stub calls it right after
		// starting the animation.
		if (mListener != null) mListener.onOpened();
	}

	public void closeLayer(boolean smoothAnim) {
		if (!mOpened) return;
		if (mListener != null) mListener.onClose();
		mOpened = false;
		if (smoothAnim) slide(0, 1);
		setVisibility(INVISIBLE);
		if (mListener != null) mListener.onClosed();
	}

	/** Slides between shown (0) and hidden (1, one own size towards the stuck side). */
	private void slide(float from, float to) {
		// Every side but the bottom slides horizontally from the right, unlike the library, which
		// slides in from whichever side the layer sticks to.
		Animation a = mStickTo == STICK_TO_BOTTOM
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		a.setDuration(300);
		startAnimation(a);
	}
}
