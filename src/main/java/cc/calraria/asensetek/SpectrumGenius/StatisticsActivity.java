/*
 * Shows a swipeable series of statistics pages for the measurements passed in the intent. onCreate
 * copies the measurements and the selected parameter keys, AddFragment turns the keys into an
 * ordered list of fragment classes, and one gray dot per page is added as an indicator.
 * showFragmentAtIndex, reached from swipes or the previous and next buttons, swaps in a newly
 * created fragment for the index and highlights the matching dot. Each created fragment receives
 * the same measurements and keys as arguments.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class StatisticsActivity extends BaseActivity {

    static final String TAG = "StatisticsActivity";

    private FrameLayout mFrameLayout;
    private LinearLayout mDotsLayout;

    private OnSwipeTouchListener mOnSwipeTouchListener;
    private ArrayList<String> mParameterKeys = new ArrayList<>();

    private int mSelectedFrame = 0;
    private Fragment mActiveFragment;
    private ArrayList<Class> mFragmentClasses;

    private Measurement[] mMeasurements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_statistics));
        setupHomeButton();

        Bundle extras = getIntent().getExtras();
        Parcelable[] measurements = extras.getParcelableArray("measurements");
        mMeasurements = new Measurement[measurements.length];
        // getParcelableArray returns Parcelable[], so the elements are copied into a Measurement[]
        // that can later be passed to each page.
        System.arraycopy(measurements, 0, mMeasurements, 0, measurements.length);
        mParameterKeys = extras.getStringArrayList("selectedParameters");

        mFragmentClasses = new ArrayList<>();
        AddFragment();

        mOnSwipeTouchListener = new OnSwipeTouchListener(StatisticsActivity.this) {

            @Override
            public void onSwipeRight() {
                showFragmentAtIndex(mSelectedFrame - 1);
            }

            @Override
            public void onSwipeLeft() {
                showFragmentAtIndex(mSelectedFrame + 1);
            }
        };

        mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        mDotsLayout =  (LinearLayout) findViewById(R.id.page_dots_layout);

        mFrameLayout.setOnTouchListener(mOnSwipeTouchListener);

        // These sizes and margins are raw pixels, not dp.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
        params.setMargins(5, 5, 5, 5);

        for (int i = 0; i < mFragmentClasses.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.gray_dot);
            mDotsLayout.addView(iv, params);
        }

        showFragmentAtIndex(mSelectedFrame);
    }

    private void AddFragment() {
        // The parameter table is always the first page, and chart pages follow in the fixed order
        // of the table below, not in the order of the selection. For example, selected keys
        // CIE1931 and R1~R15 give the pages table, radar chart, CIE1931 graph.
        mFragmentClasses.add(ParamStatisticTableFragment.class);

        Object[][] parameterKeysAndClass = new Object[][]{
                {"R1~R15", RadarChartFragment.class},
                {"TM-30-15 Rf/Rg", TM30RFRGPlotFragment.class},
                {"CIE1931", CIE1931GraphFragment.class},
                {"CIE1976", CIE1976GraphFragment.class},
                {"C78.377-2008", C78377GraphFragment.class},
                {"IEC-SDCM", SDCMGraphFragment.class}
        };

         for (int i = 0; i < parameterKeysAndClass.length; i++) {
            String key = (String)parameterKeysAndClass[i][0];
            if (mParameterKeys.contains(key)) {
                Class c = (Class)parameterKeysAndClass[i][1];
                mFragmentClasses.add(c);
            }
        }
    }

    public OnSwipeTouchListener getOnSwipeTouchListener() {
        return mOnSwipeTouchListener;
    }

    public void showPreviousPage(View view) {
        showFragmentAtIndex(mSelectedFrame - 1);
    }

    public void showNextPage(View view) {
        showFragmentAtIndex(mSelectedFrame + 1);
    }

    private Fragment createFragmentAtIndex(int index) {
        Fragment fragment = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("measurements", mMeasurements);
            bundle.putStringArrayList("selectedParameters", mParameterKeys);

            // newInstance needs a public no-argument constructor on each class; if creation fails,
            // the exception is printed and null is returned.
            fragment = (Fragment) mFragmentClasses.get(index).newInstance();
            fragment.setArguments(bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    private void showFragmentAtIndex(int index) {
        // Out-of-range indices are ignored, so swiping past the first or last page does nothing.
        if (index < 0 || index >= mFragmentClasses.size())
            return;

        mSelectedFrame = index;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Removing the previous fragment in the same transaction keeps only one page in the frame
        // at a time.
        if (mActiveFragment != null) {
            ft.remove(mActiveFragment);
        }

        mActiveFragment = createFragmentAtIndex(index);

        ft.add(R.id.frame_layout, mActiveFragment);
        ft.commit();

        int childCount = mDotsLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = mDotsLayout.getChildAt(i);
            // Dot positions line up with page indices because both the dots and the pages come
            // from mFragmentClasses.
            v.setAlpha(i == mSelectedFrame ? 1.0f : 0.5f);
        }
    }

}
