/*
 * Builds the CRI comparison page. onCreateView reads the first two measurements from the
 * arguments, fills in the product names and photo thumbnails, and registers for global layout.
 * Each layout pass then draws a square CRIComparisonChart fed by the host activity's CriDataSource
 * and puts the bitmap in the image view. The listener is removed in onStop.
 */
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

import cc.calraria.asensetek.SpectrumGenius.charts.CRIComparisonChart;

/**
 * The CRI page of ComparisonResultActivity: R1..R15 of the two compared measurements side by side
 * (the activity's CriDataSource), under the names of the products in the "measurements" argument
 * and their photos ("firstTrialImagePath", "secondTrialImagePath").
 */
public class CRIComparisonFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private RelativeLayout mLayout;
    private ImageView mImageView;
    private Measurement mFirstMeasurement;
    private Measurement mSecondMeasurement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Parcelable[] measurements = bundle.getParcelableArray("measurements");
        // The arguments must hold at least two measurements, each with a trial and a product,
        // because names are read from both without checks.
        mFirstMeasurement = (Measurement) measurements[0];
        mSecondMeasurement = (Measurement) measurements[1];

        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_comparison, container, false);
        // The chart is sized from the laid-out view, so it is drawn on global layout.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mImageView = (ImageView) mLayout.findViewById(R.id.imageview);
        // MATRIX draws the bitmap at its own pixel size from the top left; the chart is made
        // exactly as large as the view's shorter side, so it fits without scaling.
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
        // A null or empty path leaves the thumbnail view as the layout defines it; otherwise the
        // photo is decoded for a 300 by 300 area and fitted inside the view.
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
        // Before the view is laid out its size is 0, so nothing is drawn and a later layout pass
        // draws the chart. For a 600 by 400 view the chart is 400 by 400.
        if (size <= 0) {
            return;
        }
        CRIComparisonChart chart = new CRIComparisonChart(size, size,
                ((ComparisonResultActivity) getActivity()).new CriDataSource());
        chart.firstTextColor = getResources().getColor(R.color.Lime);
        chart.secondTextColor = getResources().getColor(R.color.LightPurple);
        mImageView.setImageBitmap(chart.draw());
    }
}
