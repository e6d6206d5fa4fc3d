// Stand-in for the achartengine charting library: keeps data and settings; drawing is plain.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The drawing settings of one XY chart and its series renderers. */
public class XYMultipleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private String mChartTitle = "";
	private String mYTitle = "";
	private double mXAxisMin;
	private double mXAxisMax = 1;
	private double mYAxisMin;
	private double mYAxisMax = 1;
	private float mAxisTitleTextSize = 12;
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int[] mYLabelsColor = new int[] { Color.LTGRAY };
	private int mMarginsColor = Color.TRANSPARENT;
	/** Top, left, bottom and right, in pixels. */
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private float mYLabelsPadding;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	private boolean mShowLegend = true;
	private boolean mUseLegendForLayout;
	private boolean mShowLabels = true;
	private boolean mShowAxes = true;
	private boolean mDisplayValues;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private final TreeMap<Double, String> mYTextLabels = new TreeMap<Double, String>();
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	/** Lowest x, highest x, lowest y and highest y; null means no limits. */
	private double[] mPanLimits;
	private double mBarSpacing;
	private boolean mClickEnabled;
	private int mSelectableBuffer = 15;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public void setYTitle(String title) {
		mYTitle = title;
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

	public void setAxisTitleTextSize(float textSize) {
		mAxisTitleTextSize = textSize;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setChartTitleTextSize(float textSize) {
		mChartTitleTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return mYLabelsColor[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		if (scale >= mYLabelsColor.length) {
			mYLabelsColor = Arrays.copyOf(mYLabelsColor, scale + 1);
		}
		mYLabelsColor[scale] = color;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public float getYLabelsPadding() {
		return mYLabelsPadding;
	}

	public void setYLabelsPadding(float padding) {
		mYLabelsPadding = padding;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
	}

	/** @return whether the plot area shrinks to leave the legend its own room. */
	public boolean isUseLegendForLayout() {
		return mUseLegendForLayout;
	}

	public void setUseLegendForLayout(boolean useLegend) {
		mUseLegendForLayout = useLegend;
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public void setShowLabels(boolean showLabels) {
		mShowLabels = showLabels;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	public void setShowAxes(boolean showAxes) {
		mShowAxes = showAxes;
	}

	public void setDisplayValues(boolean display) {
		mDisplayValues = display;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	/** @return how many numeric y labels to draw when there are no y text labels. */
	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public Map<Double, String> getXTextLabels() {
		return mXTextLabels;
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		mXTextLabels.clear();
	}

	public Map<Double, String> getYTextLabels() {
		return mYTextLabels;
	}

	public void addYTextLabel(double y, String text) {
		mYTextLabels.put(y, text);
	}

	public void clearYTextLabels() {
		mYTextLabels.clear();
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
	}

	public double[] getPanLimits() {
		return mPanLimits;
	}

	public void setPanLimits(double[] panLimits) {
		mPanLimits = panLimits;
	}

	public double getBarSpacing() {
		return mBarSpacing;
	}

	/** @param spacing the gap between bars, as a share of the bar width */
	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}

	public int getSelectableBuffer() {
		return mSelectableBuffer;
	}

	public void setSelectableBuffer(int buffer) {
		mSelectableBuffer = buffer;
	}
}
