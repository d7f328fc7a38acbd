/*
 * Shows a side-by-side table comparing two measurements, one row per summary comparison parameter.
 * onAttach takes the swipe listener from the parent ComparisonResultActivity. onCreateView reads
 * the first two measurements from the arguments, builds the row keys, fills the header with each
 * trial's product name and optional image, and binds a ListView to DataSource. Horizontal scrolls
 * on the list are forwarded to the parent listener, so the user can page through the activity's
 * views from inside the table.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;

public class SummaryComparisonFragment extends Fragment {

    private String TAG = "SummaryComparison";
    private Context mContext;
    private RelativeLayout mLayout;
    private ListView mListView;

    private Measurement mFirstMeasurement;
    private Measurement mSecondMeasurement;
    ArrayList<String> mFirstSelectParam;
    ArrayList<String> mSecondSelectParam;

    private ArrayList<String> mParameterKeys = new ArrayList<>();

    private GestureDetectorCompat mGestureDetector;
    private OnSwipeTouchListener mParentListener;
    private TableViewAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){

        Activity parentActivity = getActivity();
        mContext = parentActivity.getApplicationContext();

        Bundle extras = getArguments();
        Parcelable[] measurements = extras.getParcelableArray("measurements");
        Measurement[] copyMeasurements = new Measurement[measurements.length];
        System.arraycopy(measurements, 0, copyMeasurements, 0, measurements.length);

        // Only the first two measurements are used; with fewer than two, both fields stay null.
        if (copyMeasurements.length > 1) {
            mFirstMeasurement = copyMeasurements[0];
            mSecondMeasurement = copyMeasurements[1];
        }

        mFirstSelectParam = mFirstMeasurement.getTrial().getSelectedParamsAsArrayList();
        mSecondSelectParam = mSecondMeasurement.getTrial().getSelectedParamsAsArrayList();

        // The combined TM-30 key is split into separate Rf and Rg rows because each row shows one
        // value. For example, keys [X, TM-30-15 Rf/Rg] give the rows X, TM-30-15 Rf and TM-30-15
        // Rg.
        for (String key : S.getSummaryComparisonParameters()) {
            Log.i(TAG, key);

            if (key.equals("TM-30-15 Rf/Rg")){
                mParameterKeys.add("TM-30-15 Rf");
                mParameterKeys.add("TM-30-15 Rg");
            }
            else
                mParameterKeys.add(key);
        }


        mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_comparison, null);// LayoutInflater to inflate my XML layout

        mListView = (ListView) mLayout.findViewById(R.id.listview);
        mListView.setVisibility(View.VISIBLE);

        TextView textView = (TextView)mLayout.findViewById(R.id.title_textview);
        String parameter = getResources().getString(R.string.label_parameter);
        textView.setText(parameter);

        textView = (TextView)mLayout.findViewById(R.id.first_title_textview);
        String productName = mFirstMeasurement.getTrial().getProduct().getName();
        textView.setText(productName);

        textView = (TextView)mLayout.findViewById(R.id.second_title_textview);
        productName = mSecondMeasurement.getTrial().getProduct().getName();
        textView.setText(productName);

        String imgPath = extras.getString("firstTrialImagePath");
        // Images are optional: a null or empty path leaves the image view as the layout defines
        // it. Otherwise the file is scaled to fill 300 by 300 and then fitted inside the view.
        if (imgPath != null && imgPath.length() > 0) {
            Bitmap scaledBitmap = UtilImageProcess.getBitmapAspectFill(getActivity(), imgPath, 300, 300);
            ImageView imageview = (ImageView)mLayout.findViewById(R.id.first_imageview);
            imageview.setImageBitmap(scaledBitmap);
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        imgPath = extras.getString("secondTrialImagePath");
        if (imgPath != null && imgPath.length() > 0) {
            Bitmap scaledBitmap = UtilImageProcess.getBitmapAspectFill(getActivity(), imgPath, 300, 300);
            ImageView imageview = (ImageView)mLayout.findViewById(R.id.second_imageview);
            imageview.setImageBitmap(scaledBitmap);
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        mGestureDetector = new GestureDetectorCompat(getActivity(), new FlingGestureListener());

        mAdapter = new TableViewAdapter(parentActivity, new DataSource());
        mListView.setAdapter(mAdapter);
        // The listener returns the detector's result, so events the detector does not consume
        // still reach the ListView for its own scrolling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        return mLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must be a ComparisonResultActivity; any other host fails here with a
            // ClassCastException that carries the host's name.
            ComparisonResultActivity parentActivity = (ComparisonResultActivity)activity;
            mParentListener = parentActivity.getOnSwipeTouchListener();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTouchListener");
        }
    }

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            // No rows are shown when there is no first measurement.
            return mFirstMeasurement == null ? 0 : mParameterKeys.size();
        }

        @Override
        public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cellView = adapter.comparisonCellViewForPosition(position);

            TextView titleTextView = (TextView) cellView.findViewById(R.id.cell_title_textview);
            TextView firstValueTextView = (TextView) cellView.findViewById(R.id.first_cell_detail_textview);
            TextView secondValueTextView = (TextView) cellView.findViewById(R.id.second_cell_detail_textview);

            String key = mParameterKeys.get(position.row);

            titleTextView.setText(S.localizedNameForParam(mContext, key));
            Log.i(TAG, S.localizedNameForParam(mContext, key));

            // A value appears only if that trial selected the key, and the Rf and Rg rows also
            // count as selected when the trial chose the combined TM-30-15 Rf/Rg key. For example,
            // a trial with TM-30-15 Rf/Rg selected fills both its Rf and Rg cells, while an
            // unselected key leaves that column's text unchanged.
            if(mFirstSelectParam.contains(key) || (mFirstSelectParam.contains("TM-30-15 Rf/Rg") && (key.equals("TM-30-15 Rf") || key.equals("TM-30-15 Rg")))) {
                float theValue = mFirstMeasurement.getValueForKey(key);
                String textValue = S.formattedValueForKey(mContext, key, theValue);

                firstValueTextView.setText(textValue);
            }

            if(mSecondSelectParam.contains(key) || (mSecondSelectParam.contains("TM-30-15 Rf/Rg") && (key.equals("TM-30-15 Rf") || key.equals("TM-30-15 Rg")))) {
                float theValue = mSecondMeasurement.getValueForKey(key);
                String textValue = S.formattedValueForKey(mContext, key, theValue);

               secondValueTextView.setText(textValue);
            }

            return cellView;
        }
    }

    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // distanceX is the previous X minus the current X since the last scroll callback, so a
            // positive value means the finger moved left. A leftward move of more than 40 pixels
            // between two callbacks asks the parent for the next page, and a rightward one asks
            // for the previous page.
            if(distanceX > 40) {
                mParentListener.onSwipeLeft();
            }
            else if (distanceX < -40) {
                mParentListener.onSwipeRight();
            }
            // The base class returns false, so the scroll is not reported as consumed.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
