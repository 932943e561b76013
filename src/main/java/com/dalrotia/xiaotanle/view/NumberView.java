/*
 * Draws one centred digit, MAX minus mCurrent. setAnimationType("loop") starts a one-second tick
 * that raises mCurrent and redraws, so the digit counts down from 9 towards 0.
 */
package com.dalrotia.xiaotanle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalrotia.xiaotanle.R;

/**
 * 录音最后几秒的倒计时数字：显示 9 - mCurrent，"loop" 时每秒减一直到 0
 */
public class NumberView extends View {
	private static final int MAX = 9;
	public int mCurrent = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The tick stops posting itself when the view is hidden or the count reaches MAX. A
			// hidden view therefore freezes on its current digit.
			if (getVisibility() == View.VISIBLE && mCurrent < MAX) {
				mCurrent++;
				invalidate();
				postDelayed(this, 1000);
			}
		}
	};

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.zb_bule_tab));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
	}

	public void setAnimationType(String type) {
		// Any pending tick is removed first, so two loops never run at once. mCurrent is not reset
		// here.
		removeCallbacks(tick);
		if ("loop".equals(type)) {
			postDelayed(tick, 1000);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(getHeight() * 0.8f);
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(String.valueOf(MAX - mCurrent), getWidth() / 2f, y, paint);
	}
}
