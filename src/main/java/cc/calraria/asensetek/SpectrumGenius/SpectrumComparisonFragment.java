/*
 * Shows the spectra of two measurements overlaid in one chart bitmap, with a seek bar that picks a
 * wavelength index and prints both measurements' values there. onCreateView reads the measurements
 * and optional thumbnail paths from the arguments, fills the labels and registers listeners. The
 * chart is built lazily on the first global layout pass, then redrawn whenever the seek bar or
 * normalized switch changes. In un-normalized mode, every value is scaled by the measurement's lux
 * divided by an un-normalized lux from the host activity. Fling gestures are turned into left or
 * right swipe calls on the activity's listener.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import cc.calraria.asensetek.SpectrumGenius.charts.BaseChartDataSource;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.SpectrumComparisonChart;

import java.util.List;

public class SpectrumComparisonFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Wavelength in nm shown for seek bar position 0; the label is progress plus this, so progress
     * 20 reads "400nm".
     */
    private static final int MIN_WAVE = 380;
    private static final String STR_NM_FORMAT = "%dnm";
    private static final String STR_SPECTRUM_POINT_FORMAT = "%.2f";

    private SpectrumComparisonChart mSpectrumChart;
    private Measurement mFirstMeasurement;
    private Measurement mSecondMeasurement;
    /**
     * Last seek bar position, kept so a mode switch can redraw the labels and indicator at the
     * same index.
     */
    private int mProgress;
    private RelativeLayout mLayout;
    private ImageView mImageView;
    private TextView mNMTextview;
    private TextView mFirstValueTextview;
    private TextView mSecondValueTextview;
    private SeekBar mSeekbar;
    private GestureDetectorCompat mGestureDetector;
    private OnSwipeTouchListener mParentListener;
    /**
     * Starts true on each onCreateView and follows the switch; picks raw values or lux-scaled
     * values in both the labels and the chart data.
     */
    private boolean mIsNormalized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle;
        String imageFilePath;
        Bitmap thumbnail;
        ImageView imageView;

        this.mSpectrumChart = null;
        this.mProgress = 0;
        this.mIsNormalized = true;

        bundle = this.getArguments();
        // System.arraycopy checks each element against Measurement, so a non-Measurement entry
        // throws ArrayStoreException instead of being copied.
        Object[] measurements = bundle.getParcelableArray("measurements");
        Measurement[] measurementArray = new Measurement[measurements.length];
        System.arraycopy(measurements, 0, measurementArray, 0, measurements.length);
        // Both measurement fields are set only when at least two measurements are passed; the
        // title and value lines below dereference both, so at least two are required.
        if (measurementArray.length > 1) {
            this.mFirstMeasurement = measurementArray[0];
            this.mSecondMeasurement = measurementArray[1];
        }

        this.mLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_spectrum_comparison, null);
        // The chart needs real layout sizes, so it is created from onGlobalLayout rather than
        // here.
        this.mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        this.mImageView = (ImageView)this.mLayout.findViewById(R.id.imageview);
        this.mImageView.setScaleType(ImageView.ScaleType.MATRIX);

        imageFilePath = bundle.getString("firstTrialImagePath");
        if (imageFilePath != null && imageFilePath.length() > 0) {
            // Each thumbnail is optional: a missing or empty path leaves that image view as
            // inflated.
            thumbnail = UtilImageProcess.getBitmapAspectFill(this.getActivity(), imageFilePath, 300, 300);
            imageView = (ImageView)mLayout.findViewById(R.id.first_imageview);
            imageView.setImageBitmap(thumbnail);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        imageFilePath = bundle.getString("secondTrialImagePath");
        if (imageFilePath != null && imageFilePath.length() > 0) {
            thumbnail = UtilImageProcess.getBitmapAspectFill(this.getActivity(), imageFilePath, 300, 300);
            imageView = (ImageView)this.mLayout.findViewById(R.id.second_imageview);
            imageView.setImageBitmap(thumbnail);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        TextView textview = (TextView)this.mLayout.findViewById(R.id.first_title_textview);
        textview.setText(this.mFirstMeasurement.getTrial().getProduct().getName());

        textview = (TextView)this.mLayout.findViewById(R.id.second_title_textview);
        textview.setText(this.mSecondMeasurement.getTrial().getProduct().getName());

        this.mNMTextview = (TextView)this.mLayout.findViewById(R.id.nm_textview);
        this.mNMTextview.setText(String.format(STR_NM_FORMAT, MIN_WAVE));

        this.mFirstValueTextview = (TextView)this.mLayout.findViewById(R.id.first_value_textview);
        // The initial labels show point 0 as stored, matching the normalized default and the seek
        // bar's starting position.
        this.mFirstValueTextview.setText(String.format(STR_SPECTRUM_POINT_FORMAT, this.mFirstMeasurement.getSpectrumPointList().get(0).getValue()));

        this.mSecondValueTextview = (TextView)this.mLayout.findViewById(R.id.second_value_textview);
        this.mSecondValueTextview.setText(String.format(STR_SPECTRUM_POINT_FORMAT, this.mSecondMeasurement.getSpectrumPointList().get(0).getValue()));

        Switch normalizedSwitch = (Switch)mLayout.findViewById(R.id.normalized_switch);
        normalizedSwitch.setOnCheckedChangeListener(this);

        this.mSeekbar = (SeekBar)mLayout.findViewById(R.id.seekbar);
        this.mSeekbar.setOnSeekBarChangeListener(this);
        // The range comes from the first measurement only, so the second list must have at least
        // as many points or get(progress) fails for it.
        this.mSeekbar.setMax(mFirstMeasurement.getSpectrumPointList().size() - 1);
        this.mSeekbar.setProgress(0);

        // Instantiate the gesture detector with the
        // activity context and an implementation of
        // GestureDetector.OnGestureListener
        this.mGestureDetector = new GestureDetectorCompat(this.getActivity(), new FlingGestureListener());

        return this.mLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be a ComparisonResultActivity; any other activity makes the cast fail,
            // and the exception is rethrown with a message.
            this.mParentListener = ((ComparisonResultActivity)activity).getOnSwipeTouchListener();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTouchListener");
        }
    }

    @Override
    public void onStop() {
        // Stops further layout passes from redrawing the chart once the fragment is no longer
        // visible.
        this.mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onStop();
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass; createCharts reuses the existing chart and only redraws it.
        this.createCharts();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.i("undo normalized", "onCheckedChanged");
        // Ignored until the first layout has built the chart; mIsNormalized is not updated in that
        // case.
        if (this.mSpectrumChart == null) {
            return;
        }

        this.mIsNormalized = isChecked;
        // In un-normalized mode the y axis grows to the largest lux-scaled value but never drops
        // below 1; normalized mode keeps it at 1. Both loops start at index 1, so point 0 is not
        // counted.
        float maxY = 1;
        if (!isChecked) {
            List<SpectrumPoint> spectrumPointList = this.mFirstMeasurement.getSpectrumPointList();
            for (int i = 1; i < spectrumPointList.size(); i++) {
                SpectrumPoint point = spectrumPointList.get(i);
                // Example: value 0.5, lux 200 and un-normalized lux 100 give 0.5*200/100 = 1.0.
                maxY = Math.max(maxY, point.getValue().floatValue()*this.mFirstMeasurement.getLux().floatValue()/(float)((ComparisonResultActivity) this.getActivity()).getmFirstUnNormalizedLux());
            }
            Log.i("undo normalized", "maxY:" + maxY);
            spectrumPointList = this.mSecondMeasurement.getSpectrumPointList();
            for (int i = 1; i < spectrumPointList.size(); i++) {
                SpectrumPoint point = spectrumPointList.get(i);
                maxY = Math.max(maxY, point.getValue().floatValue()*this.mSecondMeasurement.getLux().floatValue()/(float)((ComparisonResultActivity)this.getActivity()).getmSecondUnNormalizedLux());
            }
            Log.i("undo normalized", "maxY:" + maxY);
        }

        this.mSpectrumChart.maxY = maxY;
        this.mSpectrumChart.isNormalized = this.mIsNormalized;
        this.mSpectrumChart.reloadData();
        this.mImageView.setImageBitmap(this.mSpectrumChart.draw());
        // Re-runs the seek bar handler so the value labels and indicator line match the new mode
        // at the current index.
        this.onProgressChanged(this.mSeekbar, this.mProgress, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String first, second;
        float firstUnNormalizedLux;
        float secondUnNormalizedLux;
        // The same lux scaling used by the chart data is applied here, so labels agree with the
        // plotted curve.
        if (!this.mIsNormalized) {
            firstUnNormalizedLux = (float)((ComparisonResultActivity)this.getActivity()).getmFirstUnNormalizedLux();
            secondUnNormalizedLux = (float)((ComparisonResultActivity)this.getActivity()).getmSecondUnNormalizedLux();

            first = String.format(STR_SPECTRUM_POINT_FORMAT,
                    this.mFirstMeasurement.getSpectrumPointList().get(progress).getValue().floatValue()*this.mFirstMeasurement.getLux().floatValue()/firstUnNormalizedLux);
            second = String.format(STR_SPECTRUM_POINT_FORMAT,
                    this.mSecondMeasurement.getSpectrumPointList().get(progress).getValue().floatValue()*this.mSecondMeasurement.getLux().floatValue()/secondUnNormalizedLux);
        } else {
            first = String.format(STR_SPECTRUM_POINT_FORMAT,
                    this.mFirstMeasurement.getSpectrumPointList().get(progress).getValue());
            second = String.format(STR_SPECTRUM_POINT_FORMAT,
                    this.mSecondMeasurement.getSpectrumPointList().get(progress).getValue());
        }

        // Labels update even before the chart exists; only the indicator redraw below needs the
        // chart.
        this.mProgress = progress;
        this.mNMTextview.setText(String.format(STR_NM_FORMAT, progress + MIN_WAVE));
        this.mFirstValueTextview.setText(first);
        this.mSecondValueTextview.setText(second);

        if (this.mSpectrumChart == null) {
            return;
        }

        this.mSpectrumChart.indicatorLineIndex = progress;
        this.mImageView.setImageBitmap(this.mSpectrumChart.draw());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void createCharts() {
        // The chart width is the smaller layout side less 10 px; its height is the layout height
        // less a band that scales with horizontal density, e.g. xdpi 320 gives 320/160*200 = 400
        // px.
        int viewSize = Math.min(this.mLayout.getWidth(), this.mLayout.getHeight()) - 10;
        int bottomTextSize = Math.round(getResources().getDisplayMetrics().xdpi / 160 * 200);
        // Created only once, so its size is fixed by the first layout pass; later passes reuse it.
        if (this.mSpectrumChart == null) {
            this.mSpectrumChart = new SpectrumComparisonChart(viewSize, this.mLayout.getHeight()-bottomTextSize, new DataSource());
        }

        this.mSpectrumChart.xAxisLabel = getResources().getString(R.string.label_wavelength);
        this.mSpectrumChart.yAxisLabel = getResources().getString(R.string.label_relative_intensity);

        this.mSpectrumChart.firstTextColor = getResources().getColor(R.color.Lime);
        this.mSpectrumChart.secondTextColor = getResources().getColor(R.color.LightPurple);

        this.mImageView.setImageBitmap(this.mSpectrumChart.draw());
    }

    /**
     * Feeds the chart a flat list with two entries per point: even indices are the wavelength, odd
     * ones the value. The first measurement takes the first 2n indices and the second measurement
     * the rest.
     */
    private class DataSource extends BaseChartDataSource {
        @Override
        public int numberOfDataPoints(Chart chart) {
            return (mFirstMeasurement.getSpectrumPointList().size() * 2) + (mSecondMeasurement.getSpectrumPointList().size() * 2);
        }

        @Override
        public int groupOfDataPointIndex(int index) {
            // Group 0 is the first measurement and group 1 the second, split at twice the first
            // list's size.
            if (index < (mFirstMeasurement.getSpectrumPointList().size() * 2))
                return 0;
            return 1;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            List<SpectrumPoint> spectrumPointList;
            double luxRatio;
            if (index < mFirstMeasurement.getSpectrumPointList().size() * 2) {
                spectrumPointList = mFirstMeasurement.getSpectrumPointList();
                luxRatio = mFirstMeasurement.getLux().floatValue();
                luxRatio /= ((ComparisonResultActivity)getActivity()).getmFirstUnNormalizedLux();
            } else {
                spectrumPointList = mSecondMeasurement.getSpectrumPointList();
                // Shifts the index into the second list; e.g. with 401 first points, index 803
                // becomes 1, the value of its point 0.
                index -= mFirstMeasurement.getSpectrumPointList().size() * 2;
                luxRatio = mSecondMeasurement.getLux().floatValue();
                luxRatio /= ((ComparisonResultActivity)getActivity()).getmSecondUnNormalizedLux();
            }
            SpectrumPoint point = spectrumPointList.get(index /2);
            if(mIsNormalized) {
                return ((index % 2 == 0) ?
                        point.getWavelength() : point.getValue()).floatValue();
            } else {
                // Wavelengths are never scaled; only values are multiplied by lux over the
                // activity's un-normalized lux.
                return (index % 2 == 0) ?
                        point.getWavelength().floatValue() : (point.getValue().floatValue()*luxRatio);
            }
        }
    }

    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Negative horizontal velocity is a left swipe and positive a right one; zero velocity
            // triggers neither.
            if (velocityX < 0) {
                mParentListener.onSwipeLeft();
            } else if (velocityX > 0) {
                mParentListener.onSwipeRight();
            }

            return super.onFling(event1, event2, velocityX, velocityY);
        }
    }
}
