// Stand-in for the achartengine charting library: a chart that draws itself.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/** A chart that can draw itself into an area of a canvas. */
public abstract class AbstractChart implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Draws the chart into the area that starts at (x, y) and has the given size. */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
