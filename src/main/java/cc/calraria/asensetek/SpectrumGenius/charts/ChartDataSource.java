package cc.calraria.asensetek.SpectrumGenius.charts;

/**
 * Supplies a chart with its data points. The chart reads them into its cache in reloadData.
 */
public interface ChartDataSource {
    int numberOfDataPoints(Chart chart);

    double valueAtIndex(Chart chart, int index);

    String titleForIndex(Chart chart, int index);

    /**
     * Group (series) a data point belongs to, for charts that draw several series.
     */
    int groupOfDataPointIndex(int index);
}
