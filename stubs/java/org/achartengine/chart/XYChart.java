// Stand-in for the achartengine charting library: an XY chart that draws only its series.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A chart of XY series. It maps each series' points into the area by the renderer's x and y
 * ranges and hands them to drawSeries, and writes the chart title at the top; it draws no axes,
 * labels or legend.
 */
public abstract class XYChart extends AbstractChart {
	private static final long serialVersionUID = 1L;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	/** The x scale of the last drawing, used by drawSeries. */
	protected transient double mXPixelsPerUnit;

	protected XYChart() {
	}

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public abstract String getChartType();

	/**
	 * Draws one series.
	 * @param drawRect the plot area, which the drawing must not leave
	 * @param points the screen x,y pairs of the series' points from startIndex on
	 * @param yAxisValue the screen y of the value 0
	 * @param yPixelsPerUnit the y scale
	 */
	public abstract void drawSeries(Rect drawRect, Canvas canvas, Paint paint, List<Float> points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue, double yPixelsPerUnit,
			int seriesIndex, int startIndex);

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer re = mRenderer;
		Rect r = new Rect(x, y, x + width, y + height);
		double xMin = re.getXAxisMin();
		double yMin = re.getYAxisMin();
		mXPixelsPerUnit = r.width() / (re.getXAxisMax() - xMin);
		double yPerUnit = r.height() / (re.getYAxisMax() - yMin);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			List<Float> points = new ArrayList<Float>();
			for (int k = 0; k < series.getItemCount(); k++) {
				points.add((float) (r.left + (series.getX(k) - xMin) * mXPixelsPerUnit));
				points.add((float) (r.bottom - (series.getY(k) - yMin) * yPerUnit));
			}
			if (!points.isEmpty()) {
				paint.setStyle(Paint.Style.FILL);
				drawSeries(r, canvas, paint, points, re.getSeriesRendererAt(i), (float) (r.bottom + yMin * yPerUnit), yPerUnit, i, 0);
			}
		}
		if (re.getChartTitle().length() > 0) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(re.getChartTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(re.getChartTitle(), r.centerX(), r.top + re.getChartTitleTextSize(), paint);
		}
	}

	/** @return the series titles, in series order */
	protected String[] getLegendTitles() {
		String[] titles = new String[mDataset.getSeriesCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mDataset.getSeriesAt(i).getTitle();
		}
		return titles;
	}

	public int getLegendShapeWidth(int seriesIndex) {
		return 15;
	}

	/** @return one area per point: the point widened by the renderer's selectable buffer */
	protected ClickableArea[] clickableAreasForPoints(List<Float> points, List<Double> values,
			float yAxisValue, int seriesIndex, int startIndex) {
		int buffer = mRenderer.getSelectableBuffer();
		ClickableArea[] ret = new ClickableArea[points.size() / 2];
		for (int i = 0; i < points.size(); i += 2) {
			float x = points.get(i);
			float y = points.get(i + 1);
			ret[i / 2] = new ClickableArea(new RectF(x - buffer, y - buffer, x + buffer, y + buffer),
					values.get(i), values.get(i + 1));
		}
		return ret;
	}
}
