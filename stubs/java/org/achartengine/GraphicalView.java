// Stand-in for the achartengine charting library: a view that draws its chart; a sideways drag pans it, a tap clicks it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.AbstractChart;

public class GraphicalView extends View {
	private final AbstractChart mChart;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private float mLastX;
	private boolean mDragging;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		mChart = chart;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AbstractChart getChart() {
		return mChart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mLastX;
			if (mDragging || Math.abs(dx) > mTouchSlop) {
				mDragging = true;
				mChart.panX(dx);
				mLastX = event.getX();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
