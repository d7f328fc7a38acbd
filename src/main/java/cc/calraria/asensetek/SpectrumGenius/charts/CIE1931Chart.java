/*
 * Places chromaticity coordinates on the supplied chart image using a fixed offset and equal x/y
 * scale, with y flipped.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import android.graphics.Bitmap;

public class CIE1931Chart extends CIEChart {

	public CIE1931Chart(int width, int height, ChartDataSource dataSource, Bitmap chartImage) {
		super(width, height, dataSource, chartImage);
	}

	@Override
	protected PointF canvasPointForDataPoint(PointF dataPoint) {
		PointF offset = new PointF(0.114f,0.905f);
		PointF transformScalar = new PointF(0.965f,-0.965f);
		// Data (0, 0) lands at (0.114·width, 0.905·height), and (1, 1) at (1.079·width,
		// -0.06·height).
		return new PointF((offset.x + dataPoint.x*transformScalar.x)*width,(offset.y + dataPoint.y*transformScalar.y)*height);
	}


}
