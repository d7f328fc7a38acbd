package cc.calraria.asensetek.SpectrumGenius.charts;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** A plain Application keeps the app's start (sample data on a background task) out of this test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

    /**
     * Drawn right after it is made, as the R1~R15 page does: each bar's length comes from the
     * source's value (800 px: bars start at x 110, 0.9 reaches x 621, 0.1 reaches x 167).
     */
    @Test
    public void newHistogramDrawsTheBarsOfItsDataSource() {
        HistogramChart chart = new HistogramChart(800, 800, new BaseChartDataSource() {
            @Override
            public int numberOfDataPoints(Chart c) {
                return 15;
            }

            @Override
            public double valueAtIndex(Chart c, int index) {
                return index == 0 ? 0.9 : 0.1;
            }
        });
        Bitmap bitmap = chart.draw();

        assertEquals(chart.barColors[0], bitmap.getPixel(600, 110));
        assertEquals(Color.BLACK, bitmap.getPixel(600, 148));
        assertEquals(chart.barColors[1], bitmap.getPixel(140, 148));
    }
}
