// Stand-in for the achartengine charting library: keeps a series' colour.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/** The drawing settings of one series. The stand-in draws no values, so their settings are not used. */
public class SimpleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mColor = Color.BLUE;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setChartValuesTextSize(float textSize) { }

	public void setDisplayChartValues(boolean display) { }
}
