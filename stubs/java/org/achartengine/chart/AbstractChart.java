// Stand-in for the achartengine charting library: keeps data and settings; drawing is plain.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/** A chart that can draw itself into an area of a canvas. */
public abstract class AbstractChart implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Draws the chart into the area that starts at (x, y) and has the given size. */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/** Moves the visible x range by a drag of the given pixels, within the pan settings. */
	public abstract void panX(float pixels);
}
