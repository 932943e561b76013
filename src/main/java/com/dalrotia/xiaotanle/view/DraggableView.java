/*
 * Keeps the first child, the top player area, pinned to this layout's bottom edge. minimize shows
 * that child at half size, anchored at its bottom right corner and brought to the front.
 * closeToLeft hides it. Both then notify the listener. onFinishInflate must have run first, and
 * setDraggableListener must be called before either method, because both use the child and the
 * listener directly.
 */
package com.dalrotia.xiaotanle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 小播放窗：第一个子View为顶部播放区，minimize缩小到右下角显示，closeToLeft隐藏
 */
public class DraggableView extends RelativeLayout {
	private static final float SCALE = 0.5f;
	private View topView;
	private DraggableListener listener;

	public DraggableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topView = getChildAt(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The top view shrinks towards its bottom right corner, which sits on this view's bottom.
		topView.setPivotX(topView.getWidth());
		topView.setPivotY(topView.getHeight());
		// Moves the child down by the gap between its bottom and this view's bottom, so it rests
		// on the bottom edge wherever the layout placed it.
		topView.setTranslationY(getHeight() - topView.getBottom());
	}

	public void setDraggableListener(DraggableListener listener) {
		this.listener = listener;
	}

	public void setTopViewHeight(int height) {
		topView.getLayoutParams().height = height;
		topView.requestLayout();
	}

	public void minimize() {
		topView.setScaleX(SCALE);
		topView.setScaleY(SCALE);
		topView.setVisibility(View.VISIBLE);
		topView.bringToFront();
		listener.onMinimized();
	}

	public void closeToLeft() {
		topView.setVisibility(View.GONE);
		listener.onClosedToLeft();
	}
}
