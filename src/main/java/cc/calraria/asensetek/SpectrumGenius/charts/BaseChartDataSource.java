package cc.calraria.asensetek.SpectrumGenius.charts;

/**
 * Data source with no titles and a single group; subclasses supply the points.
 */
public abstract class BaseChartDataSource implements ChartDataSource {

    @Override
    public String titleForIndex(Chart chart, int index) {
        return "";
    }

    @Override
    public int groupOfDataPointIndex(int index) {
        return 0;
    }
}
