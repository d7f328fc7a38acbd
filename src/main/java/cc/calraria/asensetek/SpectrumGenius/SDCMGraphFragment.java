/*
 * Draws the chromaticity points of a set of measurements against one SDCM ellipse and lets the
 * user pick which CCT ellipse is shown. onCreateView copies the "measurements" argument array,
 * picks the ellipse most measurements fall closest to, computes their mean temperature and
 * registers for global layout callbacks. Each layout pass and each popup-menu pick rebuilds the
 * chart bitmap at the layout's current size. The inner DataSource gives the chart a flat x,y
 * sequence read from mMeasurements, and the layout listener is removed in onStop.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.PointF;
import cc.calraria.asensetek.SpectrumGenius.charts.SDCMChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SDCMGraphFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "SDCMGraphFragment";

    private RelativeLayout mLayout;
    private ImageView mImageView;

    /**
     * Only an initial value: onCreateView replaces it with the most common closest ellipse before
     * any chart is drawn.
     */
    private SDCMChart.EllipseType mActiveEllipseType = SDCMChart.EllipseType.E2700K;


    /**
     * Shared with DataSource, which reads it on every redraw.
     */
    private Measurement[] mMeasurements;


    private int mSelectedMeasurementId;
    /**
     * Mean of getTemperature over all measurements, handed to every chart as dataCCT.
     */
    private float mAverageCCT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Activity activity = getActivity();

        Bundle arg = getArguments();
        // The "measurements" array must be present, non-empty and hold only Measurement objects;
        // System.arraycopy throws ArrayStoreException on any other element type, and
        // getActiveEllipseType reads index 0.
        Parcelable[] parcelables = arg.getParcelableArray("measurements");
        mMeasurements = new Measurement[parcelables.length];
        System.arraycopy(parcelables, 0, mMeasurements, 0, parcelables.length);


        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_graph, container, false);

        // Drawing waits for a layout pass because the layout's width and height are still 0 at
        // this point, which would make the chart size negative.
        ViewTreeObserver observer = mLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);

        mImageView = (ImageView)mLayout.findViewById(R.id.imageview);


        // find out what ellipse has the most items, use that as active.
        mActiveEllipseType = getActiveEllipseType(mMeasurements);
        mAverageCCT = getAverageCCT(mMeasurements);

        TextView titleTextView = (TextView) mLayout.findViewById(R.id.title_textview);
        titleTextView.setText(S.localizedNameForParam(activity, "IEC-SDCM"));

        TextView actionTextView = (TextView) mLayout.findViewById(R.id.action_textview);
        actionTextView.setText(R.string.label_select_cct);
        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setOnClickListener(this);

        return mLayout;
    }


    @Override
    public void onStop() {

        ViewTreeObserver observer = mLayout.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);

        super.onStop();
    }

    @Override
    public void onGlobalLayout() {
        redrawChart();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Ids 0 to 5 are the ones onClick gives its menu items, in ascending CCT order; any other
        // id keeps the current ellipse but still redraws.
        switch (item.getItemId()) {
            case 0:
                mActiveEllipseType = SDCMChart.EllipseType.E2700K;
                break;
            case 1:
                mActiveEllipseType = SDCMChart.EllipseType.E3000K;
                break;
            case 2:
                mActiveEllipseType = SDCMChart.EllipseType.E3500K;
                break;
            case 3:
                mActiveEllipseType = SDCMChart.EllipseType.E4000K;
                break;
            case 4:
                mActiveEllipseType = SDCMChart.EllipseType.E5000K;
                break;
            case 5:
                mActiveEllipseType = SDCMChart.EllipseType.E6500K;
                break;

        }
        redrawChart();

        return true;
    }

    @Override
    public void onClick(View v) {
        // The menu is rebuilt on every tap; each item's id doubles as the case value in
        // onMenuItemClick.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        Menu menu = popup.getMenu();
        menu.add(0,0,0, "2700K");
        menu.add(0,1,1, "3000K");
        menu.add(0,2,2, "3500K");
        menu.add(0,3,3, "4000K");
        menu.add(0,4,4, "5000K");
        menu.add(0,5,5, "6500K");

        popup.setOnMenuItemClickListener(this);
        popup.show();
    }


    private void redrawChart() {
        // The chart is square, with its side being the shorter layout side minus 10 px; for
        // example, 1080 x 1500 gives 1070.
        int graphWidth = Math.min(mLayout.getWidth(), mLayout.getHeight()) - 10;

        // A new chart and data source are built on each redraw, so they always read the current
        // mMeasurements and ellipse choice.
        SDCMChart chart = new SDCMChart(graphWidth, graphWidth, new DataSource());
        chart.activeEllipseType = mActiveEllipseType;
        chart.dataCCT = mAverageCCT;
        mImageView.setImageBitmap(chart.draw());
    }

    /**
     * Counts how many measurements fall closest to each ellipse and returns the one with the top
     * count. On a tie, the type that reached that count first wins, because the test is strict;
     * for example, A,B,B,A gives B. The first loop pass always replaces the initial default.
     */
    private SDCMChart.EllipseType getActiveEllipseType(Measurement[] measurements) {
        Map<SDCMChart.EllipseType, Integer> counters = new HashMap<>();
        SDCMChart.EllipseType defaultEllipse = SDCMChart.closestEllipseForPoint(new PointF(measurements[0].getValueForKey("CIE1931x"), measurements[0].getValueForKey("CIE1931y")));
        int highestCount = 0;
        for (int i=0;i<measurements.length;i++) {
            SDCMChart.EllipseType ellipseType = SDCMChart.closestEllipseForPoint(new PointF(measurements[i].getValueForKey("CIE1931x"), measurements[i].getValueForKey("CIE1931y")));
            int count = 0;
            if (counters.get(ellipseType) != null) {
                count = counters.get(ellipseType);
            }

            count += 1;

            counters.put(ellipseType, count);

            if (count > highestCount) {
                defaultEllipse = ellipseType;
                highestCount = count;
            }
        }
        return defaultEllipse;
    }

    private float getAverageCCT(Measurement[] measurements) {
        float totalTemperature = 0;
        for(int i=0;i<measurements.length;i++) {
            totalTemperature += measurements[i].getTemperature();
        }
        // Float division; the array is non-empty here because getActiveEllipseType, which runs
        // first, already read index 0.
        return totalTemperature / measurements.length;
    }



    /**
     * Presents the measurements as interleaved coordinates: each measurement gives two data
     * points, x then y.
     */
    private class DataSource extends TwoDimentionalChartDataSource {
        @Override
        public ArrayList<Integer> indexesForSpecialGroup(Chart chart, int group) {
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            // Every group gets the same list 0..n-1 of measurement indexes; the group argument is
            // not consulted.
            for(int i=0;i<mMeasurements.length;i++) {
                indexes.add(i);
            }
            return indexes;
        }

        @Override
        public int numberOfDataPoints(Chart chart) {
            return mMeasurements.length * 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            // Even index 2k gives measurement k's CIE1931x and odd index 2k+1 gives its y; for
            // example, index 5 gives measurement 2's y.
            return mMeasurements[index / 2].getValueForKey(index % 2 == 0 ? "CIE1931x" : "CIE1931y");
        }

        @Override
        public int numberOfSpecialGroups(Chart chart) {
            return 2;
        }
    }
}
