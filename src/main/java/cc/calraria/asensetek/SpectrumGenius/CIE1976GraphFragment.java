package cc.calraria.asensetek.SpectrumGenius;

import android.graphics.Bitmap;

import cc.calraria.asensetek.SpectrumGenius.charts.CIE1976Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.CIEChart;
import cc.calraria.asensetek.SpectrumGenius.charts.ChartDataSource;

/**
 * Plots the CIE1976 u'/v' points of the measurements passed in the "measurements" argument over
 * the bkg_cie1976.png diagram, the first measurement's point in yellow, with their average CCT.
 */
public class CIE1976GraphFragment extends CIE1931GraphFragment {
    @Override
    protected String diagramName() {
        return "CIE1976";
    }

    @Override
    protected String[] coordinateKeys() {
        return new String[] {"CIE1976u", "CIE1976v"};
    }

    @Override
    protected CIEChart newChart(int size, ChartDataSource dataSource, Bitmap background) {
        return new CIE1976Chart(size, size, dataSource, background);
    }
}
