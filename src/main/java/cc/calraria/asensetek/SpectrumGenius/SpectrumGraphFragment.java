/*
 * Draws the spectrum of a single measurement as a chart bitmap set as an image view's background.
 * onCreateView takes the first measurement from the arguments and sets a localized title; each
 * global layout pass then builds a new square chart over a background image from the app assets.
 * The nested data source serves the points as wavelength and value pairs in a flat index space.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.SpectrumChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SpectrumGraphFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "SpectrumGraphFragment";
    private List<SpectrumPoint> mSpectrumPoints;
    private Measurement mMeasurement;
    private RelativeLayout mLayout;
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = this.getActivity();

        Bundle bundle = this.getArguments();
        Object[] measurements = bundle.getParcelableArray("measurements");
        // Only the first measurement in the array is used; any others are ignored.
        mMeasurement = (Measurement)measurements[0];
        this.mSpectrumPoints = this.mMeasurement.getSpectrumPointList();

        this.mLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_graph, container, false);
        this.mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        this.mImageView = (ImageView)this.mLayout.findViewById(R.id.imageview);

        TextView textView = (TextView)this.mLayout.findViewById(R.id.title_textview);
        textView.setText(S.localizedNameForParam(activity, "Spectrum"));

        return this.mLayout;
    }

    @Override
    public void onStop() {
        // Removing the listener stops redraws once the fragment stops.
        this.mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onStop();
    }

    @Override
    public void onGlobalLayout() {
        this.redrawChart();
    }

    /**
     * Builds a new chart on every layout pass, sized to the smaller layout side less 10 px. If the
     * asset cannot be opened, the stack trace is printed and the image view keeps its previous
     * background.
     */
    private void redrawChart() {
        try {
            int viewSize = Math.min(this.mLayout.getWidth(), this.mLayout.getHeight()) - 10;
            SpectrumChart chart;
            InputStream inputStream = getActivity().getAssets().open("bkg_spectrum.jpg");
            chart = new SpectrumChart(viewSize, viewSize, new DataSource(), BitmapFactory.decodeStream(inputStream));
            // The stream is closed after the bitmap has been decoded and passed to the chart.
            inputStream.close();

            chart.xAxisLabel = getResources().getString(R.string.label_wavelength);
            chart.yAxisLabel = getResources().getString(R.string.label_relative_intensity);

            // Drawn as the background rather than the image content.
            this.mImageView.setBackground(new BitmapDrawable(getResources(), chart.draw()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 2k returns point k's wavelength and 2k+1 its value; e.g. index 5 gives point 2's
     * value.
     */
    private class DataSource extends TwoDimentionalChartDataSource {
        @Override
        public int numberOfDataPoints(Chart chart) {
            return SpectrumGraphFragment.this.mSpectrumPoints.size() * 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            SpectrumPoint point = SpectrumGraphFragment.this.mSpectrumPoints.get(index /2);
            return ((index % 2 == 0) ?
                    point.getWavelength() : point.getValue()).floatValue();
        }
    }
}
