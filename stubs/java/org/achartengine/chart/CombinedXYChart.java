// Stand-in for the achartengine charting library: overlays several XY charts.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Overlays one chart per type, each with its own dataset, renderer and y range, in list order. */
public class CombinedXYChart extends AbstractChart {
	private static final long serialVersionUID = 1L;
	private final List<XYChart> mCharts = new ArrayList<XYChart>();

	/**
	 * @param types BarChart.TYPE or SegmentedChart.TYPE, one per dataset and renderer pair
	 * @throws IllegalArgumentException for any other type
	 */
	public CombinedXYChart(ArrayList<XYMultipleSeriesDataset> datasets,
			ArrayList<XYMultipleSeriesRenderer> renderers, String[] types) {
		for (int i = 0; i < types.length; i++) {
			if (BarChart.TYPE.equals(types[i])) {
				mCharts.add(new BarChart(datasets.get(i), renderers.get(i)));
			} else if (SegmentedChart.TYPE.equals(types[i])) {
				mCharts.add(new SegmentedChart(datasets.get(i), renderers.get(i), null));
			} else {
				throw new IllegalArgumentException("Unknown chart type " + types[i]);
			}
		}
	}

	/** @return the overlaid charts, in drawing order */
	public List<XYChart> getCharts() {
		return mCharts;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		for (XYChart chart : mCharts) {
			chart.draw(canvas, x, y, width, height, paint);
		}
	}
}
