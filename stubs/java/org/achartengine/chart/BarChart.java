// Stand-in for the achartengine charting library: a chart of bars.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Draws each point as a bar from 0 up to its y, with the series side by side. */
public class BarChart extends XYChart {
	public static final String TYPE = "Bar";
	private static final long serialVersionUID = 1L;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void drawSeries(Rect drawRect, Canvas canvas, Paint paint, List<Float> points,
			SimpleSeriesRenderer seriesRenderer, float yAxisValue, double yPixelsPerUnit,
			int seriesIndex, int startIndex) {
		int seriesNr = getDataset().getSeriesCount();
		// One x unit holds a group of seriesNr bars, narrowed by the bar spacing.
		float barWidth = (float) (mXPixelsPerUnit / (1 + getRenderer().getBarSpacing()) / seriesNr);
		paint.setColor(seriesRenderer.getColor());
		canvas.save();
		canvas.clipRect(drawRect);
		for (int i = 0; i < points.size(); i += 2) {
			float left = points.get(i) - seriesNr * barWidth / 2 + seriesIndex * barWidth;
			float y = points.get(i + 1);
			canvas.drawRect(left, Math.min(y, yAxisValue), left + barWidth, Math.max(y, yAxisValue), paint);
		}
		canvas.restore();
	}

	@Override
	public String getChartType() {
		return TYPE;
	}
}
