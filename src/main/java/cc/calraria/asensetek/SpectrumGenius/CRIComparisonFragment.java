package cc.calraria.asensetek.SpectrumGenius;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calraria.asensetek.SpectrumGenius.charts.BaseChartDataSource;
import cc.calraria.asensetek.SpectrumGenius.charts.CRIComparisonChart;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;

/**
 * The CRI page of ComparisonResultActivity: R1..R15 of the two measurements passed in the
 * "measurements" argument side by side, under the two products' names and photos
 * ("firstTrialImagePath", "secondTrialImagePath").
 */
public class CRIComparisonFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final int NUM_RADAR_POINTS = 15;

    private RelativeLayout mLayout;
    private ImageView mImageView;
    private Measurement mFirstMeasurement;
    private Measurement mSecondMeasurement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Parcelable[] measurements = bundle.getParcelableArray("measurements");
        mFirstMeasurement = (Measurement) measurements[0];
        mSecondMeasurement = (Measurement) measurements[1];

        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_comparison, container, false);
        // The chart is sized from the laid-out view, so it is drawn on global layout.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mImageView = (ImageView) mLayout.findViewById(R.id.imageview);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setVisibility(View.VISIBLE);

        TextView textView = (TextView) mLayout.findViewById(R.id.title_textview);
        textView.setText(R.string.title_cri);
        textView = (TextView) mLayout.findViewById(R.id.first_title_textview);
        textView.setText(mFirstMeasurement.getTrial().getProduct().getName());
        textView = (TextView) mLayout.findViewById(R.id.second_title_textview);
        textView.setText(mSecondMeasurement.getTrial().getProduct().getName());

        showThumbnail(bundle.getString("firstTrialImagePath"), R.id.first_imageview);
        showThumbnail(bundle.getString("secondTrialImagePath"), R.id.second_imageview);

        return mLayout;
    }

    private void showThumbnail(String path, int imageViewId) {
        if (path != null && path.length() > 0) {
            ImageView imageView = (ImageView) mLayout.findViewById(imageViewId);
            imageView.setImageBitmap(UtilImageProcess.getBitmapAspectFill(getActivity(), path, 300, 300));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onStop() {
        mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onStop();
    }

    @Override
    public void onGlobalLayout() {
        int size = Math.min(mImageView.getWidth(), mImageView.getHeight());
        if (size <= 0) {
            return;
        }
        CRIComparisonChart chart = new CRIComparisonChart(size, size, new CriDataSource());
        chart.firstTextColor = getResources().getColor(R.color.Lime);
        chart.secondTextColor = getResources().getColor(R.color.LightPurple);
        mImageView.setImageBitmap(chart.draw());
    }

    /**
     * Indexes 0-14 are R1..R15 of the first measurement (group 0), 15-29 those of the second
     * (group 1); a missing point is 0.
     */
    private class CriDataSource extends BaseChartDataSource {
        @Override
        public int numberOfDataPoints(Chart chart) {
            return NUM_RADAR_POINTS * 2;
        }

        @Override
        public int groupOfDataPointIndex(int index) {
            return (index < NUM_RADAR_POINTS) ? 0 : 1;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            RadarPoint rp;
            if (index < NUM_RADAR_POINTS) {
                rp = mFirstMeasurement.getRadarPointAtIndex(index);
            } else {
                rp = mSecondMeasurement.getRadarPointAtIndex(index - NUM_RADAR_POINTS);
            }
            return (rp == null) ? 0.0 : rp.getValue().floatValue();
        }
    }
}
