package cc.calraria.asensetek.SpectrumGenius.charts;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** Two spectra of n (wavelength, value) pairs each, back to back, as the comparison page passes them. */
    private static SpectrumComparisonChart comparison(final int n) {
        return new SpectrumComparisonChart(400, 400, new BaseChartDataSource() {
            @Override
            public int numberOfDataPoints(Chart c) {
                return 4 * n;
            }

            @Override
            public double valueAtIndex(Chart c, int index) {
                return index % 2 == 0 ? 380 + index / 2 % n : 0.5;
            }
        });
    }

    /** No spectra yet: only the empty frame; an indicator past the first spectrum draws no line. */
    @Test
    public void spectrumComparisonDrawsWithoutDataAndIgnoresAnIndicatorPastItsSpectrum() {
        comparison(0).draw();
        SpectrumComparisonChart chart = comparison(2);
        chart.indicatorLineIndex = 4;
        chart.draw();
    }

    /** A y range of 0 to 0.123: the top grid line is labelled 0.123, the first one above 0 reads 0.012. */
    @Test
    public void lineChartLabelsEachGridLineWithItsValue() {
        LineChart chart = new LineChart(600, 600, new TwoDimentionalChartDataSource() {
            @Override
            public int numberOfDataPoints(Chart c) {
                return 3;
            }

            @Override
            public double valueAtIndex(Chart c, int index) {
                return 0.05;
            }
        }, "max", "avg", "min", null, null);
        chart.maxYValue = 0.123;
        final List<String> labels = new ArrayList<>();
        chart.drawAxis(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        assertEquals("0.012", labels.get(1));
        assertEquals("0.123", labels.get(10));
    }

    /** The masked Type 1 polygon drawn over an opaque canvas leaves the canvas outside the polygon as it was. */
    @Test
    public void tm30MaskedPolygonCoversOnlyItsArea() {
        ArrayList<PointF> reference = new ArrayList<>(), source = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            double a = Math.PI * i / 8;
            reference.add(new PointF(Math.cos(a) * 0.5, Math.sin(a) * 0.5));
            source.add(new PointF(Math.cos(a) * 0.4, Math.sin(a) * 0.4));
        }
        TM30ColorChart chart = new TM30ColorChart(RuntimeEnvironment.getApplication(), reference, source, 90, 100, 1, 0.25f);
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        chart.draw(canvas);
        assertEquals(Color.BLACK, bitmap.getPixel(20, 128));
        assertTrue(bitmap.getPixel(128, 128) != Color.BLACK);
    }
}
