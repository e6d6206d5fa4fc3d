package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A chart that draws each value as a stack of circles, one for every set bit
 * of the value's binary form.
 */
public class SegmentedChart extends BubbleChart {
	/** The chart type constant. */
	public static final String TYPE = "Segmented";
	private static final int SHAPE_WIDTH = 10;
	private static final long serialVersionUID = 8051967427657208011L;
	private String[] mLegendTitles;

	SegmentedChart() {
	}

	public SegmentedChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String[] legendTitles) {
		super(dataset, renderer);
		mLegendTitles = legendTitles;
	}

	@Override
	public void drawSeries(Rect drawRect, Canvas canvas, Paint paint, List<Float> points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue, double yPixelsPerUnit,
			int seriesIndex,
			int startIndex) {
		XYValueSeries series = (XYValueSeries) getDataset().getSeriesAt(seriesIndex);
		int seriesNr = getDataset().getSeriesCount();
		int length = points.size();
		float halfDiffX = getHalfDiffX(points, length, seriesNr);
		// Each circle's height is the first value in pixels, e.g. 2 units at 15 px/unit gives 30
		// px.
		double yH = series.getValue(0) * yPixelsPerUnit;
		// One pixel less than half the height leaves a gap between stacked circles.
		float halfDiffY = (float) (yH / 2) - 1;
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.FILL);
		// Starts at the second point: the first point's value only sets the circle height yH.
		for (int i = 2; i < length; i += 2) {
			int value = (int) series.getValue(i / 2 + startIndex);
			// Only the count of set bits matters, e.g. 5 is "101", which draws two circles stacked
			// upwards.
			String binary = Integer.toBinaryString(value);
			float xCentre = points.get(i);
			float yCentre = points.get(i + 1);
			int l = binary.length();
			for (int j = 0; j < l; j++) {
				if (binary.charAt(j) == '1') {
					drawClippedCircle(canvas, paint, drawRect, xCentre - halfDiffX, yCentre - halfDiffY,
							xCentre + halfDiffX, yCentre + halfDiffY);
					// Moves up only after a drawn circle, so zero bits leave no gap.
					yCentre -= yH;
				}
			}
		}
	}

	@Override
	protected String[] getLegendTitles() {
		// A null title list falls back to the parent's titles.
		return mLegendTitles != null ? mLegendTitles : super.getLegendTitles();
	}

	public void setLegendTitles(String[] legendTitles) {
		mLegendTitles = legendTitles;
	}

	@Override
	protected ClickableArea[] clickableAreasForPoints(List<Float> points, List<Double> values,
			float yAxisValue, int seriesIndex, int startIndex) {
		int seriesNr = getDataset().getSeriesCount();
		int length = points.size();
		ClickableArea[] ret = new ClickableArea[length / 2];
		float halfDiffX = getHalfDiffX(points, length, seriesNr);
		for (int i = 0; i < length; i += 2) {
			float x = points.get(i);
			float y = points.get(i + 1);
			// Series sit side by side, each 2 * halfDiffX wide. With 2 series, halfDiffX 10 and x
			// 100, series 0 spans 80–100 and series 1 spans 100–120.
			float startX = x - seriesNr * halfDiffX + 2 * seriesIndex * halfDiffX;
			ret[i / 2] = new ClickableArea(new RectF(startX, y - SHAPE_WIDTH,
		 			startX + 2 * halfDiffX, y + SHAPE_WIDTH),
					(double) values.get(i), (double) values.get(i + 1));
		}
		return ret;
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return SHAPE_WIDTH;
	}

	/**
	 * Calculates the half of the available width
	 * of a segmented chart circle.
	 * @param points the x,y screen point values
	 * @param length the number of points
	 * @param seriesNr the number of series in the dataset
	 * @return the half width of a circle
	 */
	protected float getHalfDiffX(List<Float> points, int length, int seriesNr) {
		// length counts floats (x,y pairs), so length - 2 is twice the gaps between points. For 4
		// points spanning x 0–300 that gives 300 / 6 = 50, half of the 100 px spacing.
		int div = length;
		if (length > 2) {
			div = length - 2;
		}
		float halfDiffX = (points.get(length - 2) - points.get(0)) / div;
		// A single point has no span, so SHAPE_WIDTH is used instead of zero.
		if (halfDiffX == 0) {
			halfDiffX = SHAPE_WIDTH;
		}
		// Bar spacing narrows the circle, e.g. 50 / (1 * 1.5) ≈ 33.3.
		return (float) (halfDiffX / (getCoeficient() * (1 + getRenderer().getBarSpacing())));
	}
	
	/**
	 * @return the horizontal clipping coefficient.
	 */
	protected float getCoeficient() {
		return 1f;
	}

	@Override
	public String getChartType() {
		return TYPE;
	}
}
