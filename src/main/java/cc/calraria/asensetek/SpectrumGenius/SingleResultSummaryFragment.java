package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * The Fragment class for showing single measurement through a list view
 */
public class SingleResultSummaryFragment extends Fragment {

    /**
     * Tag for log messages.
     */
    private static final String TAG = "SingleResultSummary";

    /**
     * The application context of the activity that this fragment is attached to.
     */
    private Context mContext;

    /**
     * The view that shows the list of parameter value.
     */
    private ListView mListView;

    /**
     * The available parameter selected by user.
     */
    private ArrayList<String> mParameterKeys;

    /**
     * The SpectrumGenius measurement that needs to be shown on the page.
     */
    private Measurement mMeasurement;

    /**
     * The default Filter that described abnormal parameters; Those abnormal
     * parameters are expected to show in red color.
     */
    private Filter mFilter;

    /**
     * The table view adapter for {@link #mListView}
     */
    private TableViewAdapter mAdapter;

    /**
     * The GestureDetector that listens for user's swipe motion.
     */
    private GestureDetectorCompat mGestureDetector;

    /**
     * The swipe touch listener that tells the activity to forward the related
     * information for this fragment.
     */
    private OnSwipeTouchListener mParentListener;


    /**
     * The key list must exist before onCreateView, because AddParameters only appends to it.
     */
    public SingleResultSummaryFragment() {
        // Required empty public constructor
        mParameterKeys = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.fragment_single_result_summary, container, false);

        Activity context = getActivity();
        // The application context is kept for the localized names and formatted values in the
        // cells.
        mContext = context.getApplicationContext();

        mListView = (ListView) v.findViewById(R.id.listview);

        Bundle extras = getArguments();

        // The arguments must hold a non-empty "measurements" array. Only its first element is
        // shown.
        Parcelable[] parcels = extras.getParcelableArray("measurements");
        mMeasurement = (Measurement) parcels[0];
        // "selectedParameters" must be present, because AddParameters iterates it directly. The
        // keys of an earlier view of this fragment are dropped first.
        mParameterKeys.clear();
        AddParameters(extras.getStringArrayList("selectedParameters"));

        // load the default filter, if one is selected
        long fid = S.pref.getLong("PREF_DEFAULT_FILTER_ID", 0L);
        // An id of 0 means no filter is chosen. mFilter then stays null and no value is drawn red.
        if (fid > 0) {
            mFilter = S.daoSession.getFilterDao().load(fid);
        }

        mGestureDetector = new GestureDetectorCompat(getActivity(), new SingleResultSummaryFragment.FlingGestureListener());
        mAdapter = new TableViewAdapter(context, new DataSource());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(listViewItemClickListener);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        return v;
    }

    /**
     * Add all the available parameter into a list.
     *
     * @param selected The selected parameter that the SpectrumGenius needs to provide.
     */
    private void AddParameters(ArrayList<String> selected) {

        // Keys keep the order of the user's selection. A selected name that is not a summary
        // parameter is dropped, and a name selected twice gives two rows.
        String[] summaryParameters = S.getSummaryParameters();
        for (String s : selected) {

            // The combined TM-30-15 choice becomes two separate rows, Rf then Rg. These are added
            // without checking the summary parameters.
            if (s.equals("TM-30-15 Rf/Rg")) {
                mParameterKeys.add("TM-30-15 Rf");
                mParameterKeys.add("TM-30-15 Rg");
                continue;
            }

            for (String msp : summaryParameters) {

                if (msp.equals(s)) {
                    mParameterKeys.add(msp);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must be a SingleResultActivity. The swipe listener taken here is what
            // onFling calls.
            mParentListener = ((SingleResultActivity)activity).getOnSwipeTouchListener();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTouchListener");
        }
    }

    /**
     * Click event listener to handle the user's touch
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };


    /**
     * Provide data to the table view adapter.
     */
    private class DataSource extends BaseTableViewDataSource {

        @Override
        public int numberOfRowsInSection(TableViewAdapter tableViewAdapter, int section) {
            // No measurement means an empty list, even when parameters are selected.
            if (mMeasurement == null) return 0;
            return mParameterKeys.size();
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableViewAdapter,
                                  TableViewCellPosition position,
                                  boolean isFirstRowInSection,
                                  boolean isLastRowInSection) {
            View cell = tableViewAdapter.standardCellViewForPosition(position);

            TextView titleTextView = (TextView) cell.findViewById(R.id.cell_title_textview);
            TextView detailTextView = (TextView) cell.findViewById(R.id.cell_detail_textview);

            String key = mParameterKeys.get(position.row);
            String[] param_keys = S.getSummaryParameters();

            // A key not found among the summary parameters leaves the cell's texts as the standard
            // cell provides them.
            for (String param : param_keys) {
                if (key.equals(param)) {
                    float value = mMeasurement.getValueForKey(param);

                    // show parameter name
                    titleTextView.setText(S.localizedNameForParam(mContext, key));

                    // show parameter value
                    String formatted = S.formattedValueForKey(mContext, key, value);
                    detailTextView.setText(formatted);

                    if (mFilter != null) {
                        for (Parameter p : mFilter.getParameterList()) {
                            if (p.getActive() && p.getName().equals(key)) {
                                // round the value with the parameter's display format before comparing
                                for (Object[] config : S.ParameterConfigs) {
                                    if (config[0].equals(key)) {
                                        try {
                                            // NumberFormat.getInstance() and String.format both
                                            // use the default locale, so a decimal comma like
                                            // "1,5" parses back to 1.5.
                                            Number n = NumberFormat.getInstance().parse(String.format((String)config[6], value));
                                            value = n.floatValue();
                                        } catch (ParseException e) {
                                            try {
                                                // This parses the formatted text as a plain float
                                                // instead. If that also fails, the unrounded value
                                                // is compared.
                                                value = Float.parseFloat(String.format((String) config[6], value));
                                            } catch (Exception f) { }
                                        }
                                        break;
                                    }
                                }

                                // Both bounds are inclusive, so a value equal to min or max is not
                                // flagged.
                                if (value < p.getMin() || value > p.getMax()) {
                                    detailTextView.setTextColor(Color.RED);
                                }
                            }
                        }
                    }
                }
            }

            return cell;
        }

    }

    /**
     * The gesture detector to handle user's fling gesture.
     */
    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            // Only a leftward fling faster than 50 pixels per second moves to the next page. A
            // rightward fling does nothing here.
            if (velocityX < -50) {
                // user is swipping from right to left
                // tell the activity to show the next fragment
                mParentListener.onSwipeLeft();
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
