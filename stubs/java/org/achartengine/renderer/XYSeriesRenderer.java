// Stand-in for the achartengine charting library: keeps data and settings; drawing is plain.
package org.achartengine.renderer;

/** The drawing settings of one XY series. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private static final long serialVersionUID = 1L;
}
