// Stand-in for the achartengine charting library: a chart of circles.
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

/** Draws each point of an XYValueSeries as a circle whose diameter is its value on the y scale. */
public class BubbleChart extends XYChart {
	public static final String TYPE = "Bubble";
	private static final long serialVersionUID = 1L;

	BubbleChart() {
	}

	public BubbleChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void drawSeries(Rect drawRect, Canvas canvas, Paint paint, List<Float> points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue, double yPixelsPerUnit,
			int seriesIndex, int startIndex) {
		XYValueSeries series = (XYValueSeries) getDataset().getSeriesAt(seriesIndex);
		paint.setColor(seriesRenderer.getColor());
		for (int i = 0; i < points.size(); i += 2) {
			float radius = (float) (series.getValue(i / 2 + startIndex) * yPixelsPerUnit / 2);
			float x = points.get(i);
			float y = points.get(i + 1);
			drawClippedCircle(canvas, paint, drawRect, x - radius, y - radius, x + radius, y + radius);
		}
	}

	/** Draws the oval that fills the box (left, top, right, bottom), cut off outside clip. */
	protected void drawClippedCircle(Canvas canvas, Paint paint, Rect clip, float left, float top,
			float right, float bottom) {
		canvas.save();
		canvas.clipRect(clip);
		canvas.drawOval(new RectF(left, top, right, bottom), paint);
		canvas.restore();
	}

	@Override
	public String getChartType() {
		return TYPE;
	}
}
