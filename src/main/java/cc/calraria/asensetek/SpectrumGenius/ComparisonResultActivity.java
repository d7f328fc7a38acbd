/*
 * Shows two measurements side by side as three fragment pages that the user steps through by
 * swiping or with arrow buttons, and prepares an email with four image attachments. onCreate reads
 * the two Measurement parcels from the intent, builds the page dots and the first page, then sets
 * up a hidden CRI view and a hidden HTML table that email later captures as bitmaps. The two inner
 * data sources feed the charts from mMeasurements, using the lux values that getNormalizedLux
 * computes at the end of onCreate. The flag mIsNormalized is shared between email and DataSource,
 * so it must be set before each reloadData and draw.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cc.calraria.asensetek.SpectrumGenius.charts.BaseChartDataSource;
import cc.calraria.asensetek.SpectrumGenius.charts.CRIComparisonChart;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.SpectrumComparisonChart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComparisonResultActivity extends BaseActivity {
	/**
	 * Group ids double as indices into mMeasurements and as the group numbers the chart data
	 * sources return, so the first measurement is group 0 and the second is group 1.
	 */
	public static final int FIRST_DATA_GROUP = 0;
	public static final int SECOND_DATA_GROUP = 1;
	public static final int DATA_GROUP_SIZE = 2;
	private String TAG = "ComparisonResult";
    private boolean  mIsNormalized = true;
    private ListView mListView;
    private OnSwipeTouchListener mOnSwipeTouchListener;
    private FrameLayout mFrameLayout;
    private LinearLayout mDotsLayout;
    /**
     * Index of the page shown in mFrameLayout; showFragmentAtIndex changes it only after a range
     * check, and the dot at the same index is drawn opaque.
     */
    private int mSelectedFrame = 0;
    private String mFirstImagePath, mSecondImagePath;
	private RelativeLayout mCriLayout;
	private RelativeLayout mCmpTblLayout;
    private Bitmap summaryBM = null, criBM = null;
    /**
     * The order of this list is the page order; swipes and the previous/next buttons step through
     * it by index.
     */
    private ArrayList<Class> mFragmentClasses = new ArrayList<Class>();
    private Fragment mActiveFragment;
    Measurement mFirstMeasurement = null;
    Measurement mSecondMeasurement = null;
    SpectrumComparisonChart  mSpectrumChart = null;
    private Context mContext;
    Bitmap normalizedBM = null, unnormalizedBM = null;
    private CRIComparisonChart mCRIChart;
    ArrayList<String> mFirstSelectParam, mSecondSelectParam;
    ArrayList<Uri> uris = new ArrayList<Uri>();
    private Measurement[] mMeasurements;        // The two measurements to compare; each contains radar points and a spectrum
    /**
     * Read by DataSource and email as the divisor when rescaling the second spectrum to its
     * measured lux.
     */
    public double getmSecondUnNormalizedLux() {
        return mSecondUnNormalizedLux;
    }
    public double getmFirstUnNormalizedLux() {
        return mFirstUnNormalizedLux;
    }
    private double mSecondUnNormalizedLux;            // Lux of the un-normalized second spectrum
    private double mFirstUnNormalizedLux;            // Lux of the un-normalized first spectrum

    private ArrayList<String> mParameterKeys = new ArrayList<String>();
    private ATWebView webView = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparison_result);
		setupBackButton();
		setupTitle(getString(R.string.title_activity_comparison_result));
		setupHomeButton();

        getResources().getColor(R.color.Lime);

        mContext = getBaseContext();

        // Read data from extras
        Bundle extras = getIntent().getExtras();
        // The extras must hold a "measurements" array with at least two entries. The Parcelable[]
        // is copied element by element into a Measurement[] because the array itself cannot be
        // cast, and arraycopy throws ArrayStoreException if an element is not a Measurement.
        Parcelable[] parcelables = extras.getParcelableArray("measurements");
        mMeasurements = new Measurement[parcelables.length];
        System.arraycopy(parcelables, 0, mMeasurements, 0, parcelables.length);

        // Extract image urls if present
        mFirstImagePath = extras.getString("firstTrialImagePath");
        mSecondImagePath = extras.getString("secondTrialImagePath");

        mFragmentClasses.add(SpectrumComparisonFragment.class);
        mFragmentClasses.add(SummaryComparisonFragment.class);
        mFragmentClasses.add(CRIComparisonFragment.class);

        // Swiping right goes back one page and swiping left moves forward; at either end
        // showFragmentAtIndex ignores the out-of-range index.
        mOnSwipeTouchListener = new OnSwipeTouchListener(this) {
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
        mDotsLayout = (LinearLayout) findViewById(R.id.page_dots_layout);
        mFrameLayout.setOnTouchListener(mOnSwipeTouchListener);
        // One 10x10 pixel dot with 5 pixel margins is added per page class, so three dots; they
        // start gray and their alpha is set in showFragmentAtIndex.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(10, 10);
        lparam.setMargins(5, 5, 5, 5);
        for (int i = 0; i < mFragmentClasses.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.gray_dot);
            mDotsLayout.addView(iv, lparam);
        }
        // Shows page 0 and highlights its dot; the fragment receives the measurements and image
        // paths through its arguments bundle.
        showFragmentAtIndex(mSelectedFrame);

        // These two variables are used to obtain spectrum chart for generating attachments
        // Slightly different than the fragment case so they are kept here.
        mFirstMeasurement = mMeasurements[FIRST_DATA_GROUP];
        Log.i(TAG, "mFirstMeasurement getRf: " + mFirstMeasurement.getTm30Data().getRfgs().toString());
        mSecondMeasurement = mMeasurements[SECOND_DATA_GROUP];
        Log.i(TAG, "mSecondMeasurement getRf: " + mSecondMeasurement.getTm30Data().getRfgs().toString());

        mFirstSelectParam = mFirstMeasurement.getTrial().getSelectedParamsAsArrayList();
        mSecondSelectParam = mSecondMeasurement.getTrial().getSelectedParamsAsArrayList();

        // Chart side in pixels, scaled from 300 at 160 dpi by the horizontal density; for example
        // an xdpi of 320 gives 320 / 160 * 300 = 600.
        int  nsize = Math.round(getResources().getDisplayMetrics().xdpi / 160.0f * 300.0f);
        if (mSpectrumChart == null)
            mSpectrumChart = new SpectrumComparisonChart(nsize, nsize, new DataSource());

        // Set up CRI comparison
        mCriLayout = (RelativeLayout)this.findViewById(R.id.cri_comparison);
        ImageView imageView = (ImageView)mCriLayout.findViewById(R.id.imageview);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setVisibility(View.VISIBLE);
        TextView textView = (TextView)mCriLayout.findViewById(R.id.title_textview);
        textView.setText(getResources().getString(R.string.title_cri));
        textView = (TextView)mCriLayout.findViewById(R.id.first_title_textview);
        textView.setText(mFirstMeasurement.getTrial().getProduct().getName());
        textView = (TextView)mCriLayout.findViewById(R.id.second_title_textview);
        textView.setText(mSecondMeasurement.getTrial().getProduct().getName());

        // Draw images if available
        String path = extras.getString("firstTrialImagePath");
        if (path != null && path.length() > 0) {
            Bitmap bm = UtilImageProcess.getBitmapAspectFill(this, path, 300, 300);
            ImageView imageview = (ImageView)mCriLayout.findViewById(R.id.first_imageview);
            imageview.setImageBitmap(bm);
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        path = extras.getString("secondTrialImagePath");
        if (path != null && path.length() > 0) {
            Bitmap bm = UtilImageProcess.getBitmapAspectFill(this, path, 300, 300);
            ImageView imageview = (ImageView)mCriLayout.findViewById(R.id.second_imageview);
            imageview.setImageBitmap(bm);
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

 		if (mCRIChart == null) {
            // The compound assignment truncates back to int, so 600 becomes 720 for the CRI chart.
            nsize *= 1.2;
             mCRIChart = new CRIComparisonChart(nsize, nsize, new CriDataSource());
        }
        mCRIChart.firstTextColor = getResources().getColor(R.color.Lime);
        mCRIChart.secondTextColor = getResources().getColor(R.color.LightPurple);

		// The CRI chart is drawn once here. The layout is then made INVISIBLE rather than GONE so
		// it keeps its size, and email can still capture it with getBitmapFromView.
		Bitmap bmCri = mCRIChart.draw();
        imageView.setImageBitmap(bmCri);
		mCriLayout.setVisibility(View.INVISIBLE);

        // Set up web view for generating attachments
        webView = (ATWebView) findViewById(R.id.table_web_view);
        // Drawing cache is enabled so the hidden table can be captured as an image in email.
        webView.setDrawingCacheEnabled(true);

        // Product names are HTML-encoded before insertion, while the localized labels are inserted
        // as they are.
        String header = "<html>" +
                "<head>" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                    "<style type=\"text/css\">\n" +
                        "p {color: white; border-color: #ff0000 #0000ff;}\n" +
                        "body {background-color: black; }" +
                        "table {color: white;}" +
                        "td {text-align:center; vertical-align:middle;}" +
                    "</style>" +
                "</head>" +
                "<body>" +
                "<p>" +
                        "<br/>" +
                        "<br/>" +
                        "<table border='1'>" +
                            "<tr><th>" + TextUtils.htmlEncode(mFirstMeasurement.getTrial().getProduct().getName()) + "</th><th>" + getResources().getString(R.string.label_parameter) + "</th><th>" + TextUtils.htmlEncode(mSecondMeasurement.getTrial().getProduct().getName()) + "</th></tr>";
        String beginTag = "<tr><td>";
        String centerTag = "</td><td>";
        String endTag = "</td></tr>";

        // The combined TM-30 key becomes two rows, one for Rf and one for Rg; every other key gets
        // one row, in the order S returns them.
        String[] array = S.getSummaryComparisonParameters();
        ArrayList<String> arrayList = new ArrayList<String>();
        for (String key : array) {
            if (key.equals("TM-30-15 Rf/Rg")) {
                arrayList.add("TM-30-15 Rf");
                arrayList.add("TM-30-15 Rg");
	        } else
                arrayList.add(key);
        }

        String body = "";
        for (String key : arrayList) {
            String s1 = "";
            // A cell is filled only when that measurement selected the key, or selected the
            // combined Rf/Rg key and the row is Rf or Rg. Otherwise it stays empty, so each row
            // shows the parameter name with zero, one or two values.
            if ((mFirstSelectParam.contains(key)) || (mFirstSelectParam.contains("TM-30-15 Rf/Rg") && (key.equals("TM-30-15 Rf") || key.equals("TM-30-15 Rg")))) {
                s1 = S.formattedValueForKey(this, key, mFirstMeasurement.getValueForKey(key));
            }
            String s2 = "";
            if (mSecondSelectParam.contains(key) || (mSecondSelectParam.contains("TM-30-15 Rf/Rg") && (key.equals("TM-30-15 Rf") || key.equals("TM-30-15 Rg")))) {
                s2 = S.formattedValueForKey(this, key, mSecondMeasurement.getValueForKey(key));
            }
            String rowString = beginTag + s1 + centerTag + S.localizedNameForParam(getApplicationContext(), key) + centerTag + s2 + endTag;
            body += rowString;
        }

        String footer = "</table></p></body></html>";

        String html = header + body + footer;
        // The page is loaded while hidden and serves only as the source of the summary attachment.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        webView.setVisibility(View.INVISIBLE);

        // Get normalized lux
        getNormalizedLux();
	}

    /**
     * Runs each measurement's spectrum values through GetColormetricParam with the CIE wavelength
     * table over 401 points and stores element 4 of the result as that spectrum's un-normalized
     * lux. These values are the divisors for the lux ratio used in DataSource and email, so they
     * must be set before any un-normalized chart is drawn.
     */
    private void getNormalizedLux() {
        // Fixed at 401 samples to match the count passed to GetColormetricParam; for the first
        // spectrum, entries beyond its list size stay zero.
        double  itemp[] = new double[401];
        for (int i = 0; i < mFirstMeasurement.getSpectrumPointList().size(); i++)
            itemp[i] = mFirstMeasurement.getSpectrumPointList().get(i).getValue().floatValue();
        double lfparam[] = SpectrumDataProcessor.GetColormetricParam(SpectrumDataProcessor.wavelengthCIE, itemp, 401, 0);
        mFirstUnNormalizedLux = lfparam[4];

        for (int i = 0; i < mSecondMeasurement.getSpectrumPointList().size(); i++)
            itemp[i] = mSecondMeasurement.getSpectrumPointList().get(i).getValue().floatValue();
        lfparam = SpectrumDataProcessor.GetColormetricParam(SpectrumDataProcessor.wavelengthCIE, itemp, 401, 0);
        mSecondUnNormalizedLux = lfparam[4];
    }

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit uses the slide-out-to-right animation while the screen
        // underneath stays still.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);		
	}	
	
	/**
	 * Targets for the page arrows; out-of-range steps are ignored just as with swipes.
	 */
	public void showPreviousPage(View view) {
		showFragmentAtIndex(mSelectedFrame - 1);
    }
    public void showNextPage(View view) {
		showFragmentAtIndex(mSelectedFrame + 1);
    }
    /**
     * Returns the listener set on mFrameLayout; attaching it to another view gives the same page
     * stepping.
     */
    public OnSwipeTouchListener getOnSwipeTouchListener() {
        return mOnSwipeTouchListener;
    }

    /**
     * Create email attachments for spectrum and displayed param data and start intent to activate email app.
     * @param view
     */
    public void email(View view) {
        // The table and CRI images are captured here on the UI thread, before the background task
        // starts, because views must only be touched from the UI thread.
        summaryBM = webView.getContentImage();
        criBM = Util.getBitmapFromView(mCriLayout);

        // The progress dialog stays up until onPostExecute dismisses it, after all four image
        // files are written.
        final ProgressDialog hud = ProgressDialog.show(this, null, getString(R.string.message_preparing_images));

        new AsyncTask<Void, Void, Void>() {
            private Intent mEmailIntent;

            @Override
            protected Void doInBackground(Void... params) {
                // ACTION_SEND_MULTIPLE with a generic binary type lets the chooser offer apps that
                // accept several attachments.
                mEmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                mEmailIntent.setType("application/octet-stream");

                // Get spectrum bitmap
		        mSpectrumChart.xAxisLabel = getResources().getString(R.string.label_wavelength);
				mSpectrumChart.yAxisLabel = getResources().getString(R.string.label_relative_intensity);
		        mSpectrumChart.firstTextColor = getResources().getColor(R.color.Lime);
		        mSpectrumChart.secondTextColor = getResources().getColor(R.color.LightPurple);
		
		        // The normalized image is drawn first with its y-axis fixed at 1.0. mIsNormalized
		        // must match isNormalized, because DataSource reads this field, not the chart's
		        // flag, when reloadData pulls values.
		        mSpectrumChart.isNormalized = true;
		        mSpectrumChart.maxY = 1.0f;  // set as default max value
		        mIsNormalized = true;
		        mSpectrumChart.reloadData();
		        normalizedBM = mSpectrumChart.draw();

                // The un-normalized y-axis maximum is the largest scaled value across both spectra
                // and never falls below 1.0. For example, a value of 0.9 with measured lux 500 and
                // computed lux 400 scales to 0.9 * 500 / 400 = 1.125.
                float   fratio = 1.0f;
                SpectrumPoint apoint;
                List<SpectrumPoint> alist = mFirstMeasurement.getSpectrumPointList();
                for (int i = 0; i < alist.size(); i++) {
                    apoint = alist.get(i);
                    fratio = Math.max(fratio, apoint.getValue().floatValue() * mFirstMeasurement.getLux().floatValue() / (float)getmFirstUnNormalizedLux());
                }
                alist = mSecondMeasurement.getSpectrumPointList();
                for (int i = 0; i < alist.size(); i++) {
                    apoint = alist.get(i);
                    fratio = Math.max(fratio, apoint.getValue().floatValue() * mSecondMeasurement.getLux().floatValue() / (float)getmSecondUnNormalizedLux());
                }
                mSpectrumChart.maxY = fratio;
                mSpectrumChart.isNormalized = false;
                mIsNormalized = false;
                mSpectrumChart.reloadData();
                // mIsNormalized stays false after this, so any later reload of this chart through
                // DataSource uses scaled values.
                unnormalizedBM = mSpectrumChart.draw();

                // Compose email attachments and subject
                uris.clear();
        
                // Attachments go in this order: normalized spectrum, un-normalized spectrum,
                // summary table, CRI image. Each bitmap is written under the temp path and turned
                // into a shareable URI.
                File file = UtilImageProcess.getAttachFile(Util.GetTempPath() + "normalized.png", normalizedBM);
                Uri uri = GetUri(file);
                uris.add(uri);
        
                file = UtilImageProcess.getAttachFile(Util.GetTempPath() + "unnormalized.png", unnormalizedBM);
                uri = GetUri(file);
                uris.add(uri);
        
                file = UtilImageProcess.getAttachFile(Util.GetTempPath() + "summary.png", summaryBM);
                uri = GetUri(file);
                uris.add(uri);
        
                file = UtilImageProcess.getAttachFile(Util.GetTempPath() + "cri-comparison.png", criBM);
                uri = GetUri(file);
		        uris.add(uri);

                // The subject is the two product names joined by " vs ".
                mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, mFirstMeasurement.getTrial().getProduct().getName() + " vs " + mSecondMeasurement.getTrial().getProduct().getName());
                mEmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                hud.dismiss();
                // Started on the UI thread after the dialog is gone; the chooser titled "Send:"
                // lets the user pick the mail app.
                startActivity(Intent.createChooser(mEmailIntent, "Send:"));
            }
        }.execute();
	}

    /**
     * Below API 24 a plain file URI is used. From API 24 on, file URIs in intents raise
     * FileUriExposedException, so a FileProvider content URI is built with this authority, which
     * must match a provider declared in the manifest.
     */
    private Uri GetUri(File file) {
        Uri uri = null;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(this, "cc.calraria.asensetek.SpectrumGenius", file);
        }
        return uri;
    }
    /**
     * Creates a new instance of the page class by reflection, which needs a public no-argument
     * constructor, and passes the measurements and both image paths in its arguments. On any
     * exception it prints the stack trace and returns null.
     */
    private Fragment createFragmentAtIndex(int index) {
        Fragment fragment = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("measurements", mMeasurements);
            bundle.putString("firstTrialImagePath", mFirstImagePath);
            bundle.putString("secondTrialImagePath", mSecondImagePath);
            fragment = (Fragment) mFragmentClasses.get(index).newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }
    /**
     * Replaces the shown fragment with a fresh one in a single transaction, so pages keep no state
     * between visits, then updates the dots.
     */
    private void showFragmentAtIndex(int index) {
        if (index < 0 || index >= mFragmentClasses.size()){
            return;
        }
        mSelectedFrame = index;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mActiveFragment != null) {
            transaction.remove(mActiveFragment);
        }
        mActiveFragment = createFragmentAtIndex(index);
        transaction.add(R.id.frame_layout, mActiveFragment);
        transaction.commit();

        // Update page dots.
        int count = mDotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dotView = mDotsLayout.getChildAt(i);
            float alpha = 0.5f;
            if (i == mSelectedFrame) {
                alpha = 1.0f;
            }
            dotView.setAlpha(alpha);
        }
    }

    /*
     * Class CriDataSource
     */
    class CriDataSource extends BaseChartDataSource {
        /**
         * Each measurement supplies 15 radar points, giving 30 chart points.
         */
        private static final int NUM_RADAR_POINTS = 15;
        @Override
        public int numberOfDataPoints(Chart chart) {
            return NUM_RADAR_POINTS * DATA_GROUP_SIZE; // 15 * 2
        }
        @Override
        public int groupOfDataPointIndex(int index) {
            // Indices 0 to 14 belong to the first measurement and 15 to 29 to the second; for
            // example, index 17 reads the second measurement's point 2.
            return (index < NUM_RADAR_POINTS)? FIRST_DATA_GROUP: SECOND_DATA_GROUP;
        }
        @Override
        public double valueAtIndex(Chart chart, int index) {
            RadarPoint rp;
            if (index < NUM_RADAR_POINTS) {
                rp = mFirstMeasurement.getRadarPointAtIndex(index);
            } else {
                rp = mSecondMeasurement.getRadarPointAtIndex(index - NUM_RADAR_POINTS);
            }
            // A missing radar point is drawn as 0.0.
            return (rp == null)? 0.0: rp.getValue().floatValue();
        }
    }
    
    /**
     * Serves both spectra to the comparison chart as interleaved pairs: each spectrum point takes
     * two indices, the even one for wavelength and the odd one for intensity.
     */
    private class DataSource extends BaseChartDataSource {
        @Override
        public int numberOfDataPoints(Chart chart) {
            Measurement firstMeasurement = mMeasurements[FIRST_DATA_GROUP];
            Measurement secondMeasurement = mMeasurements[SECOND_DATA_GROUP];
            // Doubled because every spectrum point contributes a wavelength and a value.
            int firstListSize = firstMeasurement.getSpectrumPointList().size() * DATA_GROUP_SIZE;
            int secondListSize = secondMeasurement.getSpectrumPointList().size() * DATA_GROUP_SIZE;
            return (firstListSize + secondListSize);
        }

        @Override
        public int groupOfDataPointIndex(int index) {
            Measurement firstMeasurement = mMeasurements[FIRST_DATA_GROUP];
            Measurement secondMeasurement = mMeasurements[SECOND_DATA_GROUP];
            int firstListSize = firstMeasurement.getSpectrumPointList().size() * DATA_GROUP_SIZE;
            return (index < firstListSize)? FIRST_DATA_GROUP: SECOND_DATA_GROUP;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            Measurement firstMeasurement = mMeasurements[FIRST_DATA_GROUP];
            Measurement secondMeasurement = mMeasurements[SECOND_DATA_GROUP];
            List<SpectrumPoint> spectrumPoints;
            double  fratio;
            int firstListSize = firstMeasurement.getSpectrumPointList().size() * DATA_GROUP_SIZE;
            if (index < firstListSize) {
                spectrumPoints = firstMeasurement.getSpectrumPointList();
                // Ratio of the stored lux to the lux computed from the spectrum, applied only when
                // mIsNormalized is false.
                fratio = firstMeasurement.getLux().floatValue() / getmFirstUnNormalizedLux();
            } else {
                spectrumPoints = secondMeasurement.getSpectrumPointList();
                // Second-group indices are rebased to start at 0 within the second list.
                index -= firstListSize;
                fratio = secondMeasurement.getLux().floatValue() / getmSecondUnNormalizedLux();
            }
            // index / 2 selects the point and index % 2 selects the field; index 5, for example,
            // gives point 2's value.
            SpectrumPoint spectrumPoint = spectrumPoints.get(index / 2);
            if (mIsNormalized) {
		        return (index % 2 == 0)? spectrumPoint.getWavelength().floatValue(): spectrumPoint.getValue().floatValue();                                
            } else {
                return (index % 2 == 0)? spectrumPoint.getWavelength().floatValue(): spectrumPoint.getValue().floatValue() * fratio;
            }
        }
    }
}
