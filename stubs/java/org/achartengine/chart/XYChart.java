// Stand-in for the achartengine charting library: keeps data and settings; drawing is plain.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A chart of XY series. It draws the axes, labels and legend its renderer asks for, then hands
 * each series' screen points to drawSeries.
 */
public abstract class XYChart extends AbstractChart {
	private static final long serialVersionUID = 1L;
	private static final int SHAPE_WIDTH = 15;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	/** The x scale of the last drawing, used by drawSeries and panning. */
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
		float legend = drawLegend(null, paint, getPlotRect(x, y, width, height, 0), 0);
		Rect r = getPlotRect(x, y, width, height, legend);
		drawChart(canvas, r, paint);
		drawLegend(canvas, paint, r, y + height - legend);
	}

	/** The area inside the margins, less the legend's room when the legend is used for layout. */
	Rect getPlotRect(int x, int y, int width, int height, float legend) {
		int[] m = mRenderer.getMargins();
		float reserve = legend > 0 && mRenderer.isUseLegendForLayout()
				? legend + mRenderer.getLabelsTextSize() * 1.5f : 0;
		return new Rect(x + m[1], y + m[0], x + width - m[3], (int) (y + height - m[2] - reserve));
	}

	/** Draws the axes, labels, title and series into the plot area r. */
	void drawChart(Canvas canvas, Rect r, Paint paint) {
		XYMultipleSeriesRenderer re = mRenderer;
		double xMin = re.getXAxisMin();
		double yMin = re.getYAxisMin();
		mXPixelsPerUnit = perUnit(r.width(), re.getXAxisMax() - xMin);
		double yPerUnit = perUnit(r.height(), re.getYAxisMax() - yMin);
		paint.setStyle(Paint.Style.FILL);
		if (re.isShowAxes()) {
			paint.setColor(re.getAxesColor());
			canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
			canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
		}
		if (re.isShowLabels()) {
			drawLabels(canvas, r, paint, xMin, yMin, yPerUnit);
		}
		if (re.getChartTitle() != null && re.getChartTitle().length() > 0) {
			paint.setColor(re.getLabelsColor());
			paint.setTextSize(re.getChartTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(re.getChartTitle(), r.centerX(), r.top - re.getChartTitleTextSize() / 2, paint);
		}
		float yAxisValue = (float) (r.bottom + yMin * yPerUnit);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			List<Float> points = new ArrayList<Float>();
			for (int k = 0; k < series.getItemCount(); k++) {
				points.add((float) (r.left + (series.getX(k) - xMin) * mXPixelsPerUnit));
				points.add((float) (r.bottom - (series.getY(k) - yMin) * yPerUnit));
			}
			if (!points.isEmpty()) {
				paint.setStyle(Paint.Style.FILL);
				drawSeries(r, canvas, paint, points, re.getSeriesRendererAt(i), yAxisValue, yPerUnit, i, 0);
			}
		}
	}

	private static double perUnit(int pixels, double range) {
		return range > 0 ? pixels / range : 0;
	}

	private void drawLabels(Canvas canvas, Rect r, Paint paint, double xMin, double yMin,
			double yPerUnit) {
		XYMultipleSeriesRenderer re = mRenderer;
		float size = re.getLabelsTextSize();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(re.getXLabelsColor());
		for (Map.Entry<Double, String> label : re.getXTextLabels().entrySet()) {
			float x = (float) (r.left + (label.getKey() - xMin) * mXPixelsPerUnit);
			if (x >= r.left && x <= r.right) {
				canvas.drawText(label.getValue(), x, r.bottom + size * 1.2f, paint);
			}
		}
		Map<Double, String> yLabels = re.getYTextLabels();
		if (yLabels.isEmpty() && re.getYLabels() > 0) {
			// Evenly spaced values, e.g. 5 labels over 0–10 give 0, 2, 4, 6, 8 and 10.
			yLabels = new TreeMap<Double, String>();
			double step = (re.getYAxisMax() - yMin) / re.getYLabels();
			for (int i = 0; i <= re.getYLabels(); i++) {
				double value = yMin + i * step;
				yLabels.put(value, value == Math.rint(value)
						? String.valueOf((long) value) : String.valueOf(Math.round(value * 10) / 10d));
			}
		}
		paint.setTextAlign(re.getYLabelsAlign());
		paint.setColor(re.getYLabelsColor(0));
		for (Map.Entry<Double, String> label : yLabels.entrySet()) {
			float y = (float) (r.bottom - (label.getKey() - yMin) * yPerUnit);
			canvas.drawText(label.getValue(), r.left - re.getYLabelsPadding(), y + size / 3, paint);
		}
	}

	/**
	 * Draws the legend from the plot area's left edge, wrapping at its right edge. A null canvas
	 * only measures it.
	 * @return the height the legend takes, 0 when it is not shown
	 */
	protected float drawLegend(Canvas canvas, Paint paint, Rect plot, float top) {
		if (!mRenderer.isShowLegend()) {
			return 0;
		}
		String[] titles = getLegendTitles();
		int n = Math.min(titles.length, mRenderer.getSeriesRendererCount());
		float size = mRenderer.getLegendTextSize();
		float line = size * 1.5f;
		float x = plot.left;
		float y = top;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < n; i++) {
			int shape = getLegendShapeWidth(i);
			float width = shape + size / 2 + paint.measureText(titles[i]) + size;
			if (x > plot.left && x + width > plot.right) {
				x = plot.left;
				y += line;
			}
			if (canvas != null) {
				paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
				canvas.drawRect(x, y + (line - shape) / 2, x + shape, y + (line + shape) / 2, paint);
				paint.setColor(mRenderer.getLabelsColor());
				canvas.drawText(titles[i], x + shape + size / 2, y + line / 2 + size / 3, paint);
			}
			x += width;
		}
		return n == 0 ? 0 : y - top + line;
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
		return SHAPE_WIDTH;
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

	@Override
	public void panX(float pixels) {
		XYMultipleSeriesRenderer re = mRenderer;
		if (!re.isPanXEnabled() || mXPixelsPerUnit == 0) {
			return;
		}
		// Dragging right shows earlier x values.
		double d = -pixels / mXPixelsPerUnit;
		double min = re.getXAxisMin();
		double max = re.getXAxisMax();
		double[] limits = re.getPanLimits();
		if (limits != null) {
			d = Math.min(Math.max(d, limits[0] - min), limits[1] - max);
		}
		re.setXAxisMin(min + d);
		re.setXAxisMax(max + d);
	}
}
