// Stand-in for the achartengine charting library: keeps data and settings; drawing is plain.
package org.achartengine.chart;

import android.graphics.RectF;

/** The screen area of one chart point and that point's x and y values. */
public class ClickableArea {
	private final RectF mRect;
	private final double mX;
	private final double mY;

	public ClickableArea(RectF rect, double x, double y) {
		mRect = rect;
		mX = x;
		mY = y;
	}

	public RectF getRect() {
		return mRect;
	}

	public double getX() {
		return mX;
	}

	public double getY() {
		return mY;
	}
}
