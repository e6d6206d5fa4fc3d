// Stand-in for the achartengine charting library: keeps the series renderers, ranges and bar spacing.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawing settings of one XY chart and its series renderers. The stand-in draws only the
 * series and the chart title, so the settings of axes, labels, legends, margins, panning and
 * clicks are accepted and not used.
 */
public class XYMultipleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private double mXAxisMin;
	private double mXAxisMax = 1;
	private double mYAxisMin;
	private double mYAxisMax = 1;
	private double mBarSpacing;
	private int mSelectableBuffer = 15;
	private String mChartTitle = "";
	private float mChartTitleTextSize = 15;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	/** @return the gap between bar groups, as a share of a bar group's width */
	public double getBarSpacing() {
		return mBarSpacing;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	/** @return how far, in pixels, around a point a click still selects it */
	public int getSelectableBuffer() {
		return mSelectableBuffer;
	}

	public void setSelectableBuffer(int buffer) {
		mSelectableBuffer = buffer;
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setChartTitleTextSize(float textSize) {
		mChartTitleTextSize = textSize;
	}

	public void setYTitle(String title) { }
	public void setAxisTitleTextSize(float textSize) { }
	public void setLabelsTextSize(float textSize) { }
	public void setLegendTextSize(float textSize) { }
	public void setAxesColor(int color) { }
	public void setLabelsColor(int color) { }
	public void setXLabelsColor(int color) { }
	public void setYLabelsColor(int scale, int color) { }
	public void setMarginsColor(int color) { }
	public void setMargins(int[] margins) { }
	public void setYLabelsPadding(float padding) { }
	public void setYLabelsAlign(Paint.Align align) { }
	public void setShowLegend(boolean showLegend) { }
	public void setUseLegendForLayout(boolean useLegend) { }
	public void setShowLabels(boolean showLabels) { }
	public void setShowAxes(boolean showAxes) { }
	public void setDisplayValues(boolean display) { }
	public void setXLabels(int xLabels) { }
	public void setYLabels(int yLabels) { }
	public void addXTextLabel(double x, String text) { }
	public void clearXTextLabels() { }
	public void addYTextLabel(double y, String text) { }
	public void clearYTextLabels() { }
	public void setPanEnabled(boolean enabledX, boolean enabledY) { }
	public void setPanLimits(double[] panLimits) { }
	public void setClickEnabled(boolean enabled) { }
}
