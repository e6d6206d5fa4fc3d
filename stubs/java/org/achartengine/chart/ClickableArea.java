// Stand-in for the achartengine charting library: the area of one chart point.
package org.achartengine.chart;

import android.graphics.RectF;

/** The screen area of one chart point and that point's x and y values. */
public class ClickableArea {
	public final RectF rect;
	public final double x;
	public final double y;

	public ClickableArea(RectF rect, double x, double y) {
		this.rect = rect;
		this.x = x;
		this.y = y;
	}
}
