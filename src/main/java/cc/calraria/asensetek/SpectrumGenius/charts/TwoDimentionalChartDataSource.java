package cc.calraria.asensetek.SpectrumGenius.charts;

import java.util.ArrayList;

/**
 * Data source of x/y charts: axis unit labels and special groups of point indexes that a chart
 * draws highlighted. By default there are no labels and no special groups.
 */
public abstract class TwoDimentionalChartDataSource extends BaseChartDataSource {

    public String yAxisUnitLabel(TwoDimentionalChart chart) {
        return "";
    }

    public String xAxisUnitLabel(TwoDimentionalChart chart) {
        return "";
    }

    public int numberOfSpecialGroups(Chart chart) {
        return 0;
    }

    public ArrayList<Integer> indexesForSpecialGroup(Chart chart, int group) {
        return new ArrayList<Integer>();
    }
}
