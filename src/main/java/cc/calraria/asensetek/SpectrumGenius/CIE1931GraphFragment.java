package cc.calraria.asensetek.SpectrumGenius;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calraria.asensetek.SpectrumGenius.charts.CIE1931Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.CIEChart;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.ChartDataSource;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Plots the CIE1931 x/y points of the measurements passed in the "measurements" argument over the
 * bkg_cie1931.png diagram, the first measurement's point in yellow, with their average CCT.
 * CIE1976GraphFragment draws the u'/v' diagram the same way.
 */
public class CIE1931GraphFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private RelativeLayout mLayout;
    private ImageView mImageView;
    private Measurement[] mMeasurements;
    private float mAverageCCT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Parcelable[] parcelables = getArguments().getParcelableArray("measurements");
        mMeasurements = new Measurement[parcelables.length];
        System.arraycopy(parcelables, 0, mMeasurements, 0, parcelables.length);

        mAverageCCT = 0;
        for (Measurement measurement : mMeasurements) {
            mAverageCCT += measurement.getTemperature() / mMeasurements.length;
        }

        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_graph, container, false);
        // The chart is sized from the laid-out view, so it is drawn on global layout.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mImageView = (ImageView) mLayout.findViewById(R.id.imageview);

        TextView titleTextView = (TextView) mLayout.findViewById(R.id.title_textview);
        titleTextView.setText(S.localizedNameForParam(getActivity(), diagramName()));

        return mLayout;
    }

    @Override
    public void onStop() {
        mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onStop();
    }

    @Override
    public void onGlobalLayout() {
        redrawChart();
    }

    private void redrawChart() {
        int graphWidth = Math.min(mLayout.getWidth(), mLayout.getHeight()) - 10;
        try {
            InputStream inputStream = getActivity().getAssets().open("bkg_" + diagramName().toLowerCase() + ".png");
            CIEChart chart = newChart(graphWidth, new DataSource(), BitmapFactory.decodeStream(inputStream));
            chart.dataCCT = mAverageCCT;
            mImageView.setImageBitmap(chart.draw());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The parameter key of the diagram, e.g. "CIE1931". */
    protected String diagramName() {
        return "CIE1931";
    }

    /** The parameter keys of a point's two coordinates. */
    protected String[] coordinateKeys() {
        return new String[] {"CIE1931x", "CIE1931y"};
    }

    protected CIEChart newChart(int size, ChartDataSource dataSource, Bitmap background) {
        return new CIE1931Chart(size, size, dataSource, background);
    }

    /**
     * Index 2i is the first coordinate and 2i+1 the second of measurement i. Special group 0 holds
     * every measurement but the first, so only the first one's point is drawn yellow.
     */
    private class DataSource extends TwoDimentionalChartDataSource {
        @Override
        public int numberOfDataPoints(Chart chart) {
            return mMeasurements.length * 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            return mMeasurements[index / 2].getValueForKey(coordinateKeys()[index % 2]);
        }

        @Override
        public ArrayList<Integer> indexesForSpecialGroup(Chart chart, int group) {
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            for (int i = 1; i < mMeasurements.length; i++) {
                indexes.add(i);
            }
            return indexes;
        }
    }
}
