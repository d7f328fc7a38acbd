/*
 * Places chromaticity coordinates on the supplied chart image using a fixed offset and slightly
 * unequal x/y scales, with y flipped.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;

public class CIE1976Chart extends CIEChart {

	public CIE1976Chart(int width, int height, ChartDataSource dataSource, Bitmap chartImage) {
		super(width, height, dataSource, chartImage);
	}

	@Override
	protected PointF canvasPointForDataPoint(PointF dataPoint) {
		PointF offset = new PointF(0.114f,0.905f);
		PointF transformScalar = new PointF(1.315f,-1.313f);
		// Data (0, 0) lands at (0.114·width, 0.905·height), and (0.5, 0.5) at (0.7715·width,
		// 0.2485·height).
		return new PointF((offset.x + dataPoint.x*transformScalar.x)*width,(offset.y + dataPoint.y*transformScalar.y)*height);
	}
}
