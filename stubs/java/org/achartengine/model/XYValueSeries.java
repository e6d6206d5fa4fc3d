// Stand-in for the achartengine charting library: keeps data and settings; drawing is plain.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** An XY series whose points also carry a value each. */
public class XYValueSeries extends XYSeries {
	private static final long serialVersionUID = 1L;
	private final List<Double> mValues = new ArrayList<Double>();

	public XYValueSeries(String title) {
		super(title);
	}

	public void add(double x, double y, double value) {
		super.add(x, y);
		mValues.add(value);
	}

	public double getValue(int index) {
		return mValues.get(index);
	}
}
