// Stand-in for the achartengine charting library: keeps data and settings; drawing is plain.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/** The drawing settings of one series. */
public class SimpleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mColor = Color.BLUE;
	private float mChartValuesTextSize = 10;
	private boolean mDisplayChartValues;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}
}
