/*
 * Shows one spectrum-meter measurement, handed in through intent extras, as a row of pages: an
 * optional summary page and chart pages that the user moves through by swiping, by the
 * previous/next buttons, or by watching the dot indicators. onCreate reads the extras, AddFragment
 * turns the selected parameter keys into an ordered list of fragment classes, and
 * showFragmentAtIndex swaps a freshly built fragment for that index into the frame layout. The
 * three TM-30 bitmaps are rendered once in onCreate and reused when sharing. email and
 * ShareAsyncTask render charts to PNG files in the trial's storage folder on a background thread,
 * collect content URIs and pass them to a send intent. share2 first builds a hidden results table
 * and lets the user pick a target app from a filtered dialog. retakeMeasurement replaces
 * mMeasurement with a new reading and rebuilds the current page.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cc.calraria.asensetek.SpectrumGenius.charts.BaseChartDataSource;
import cc.calraria.asensetek.SpectrumGenius.charts.C78377Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.CIE1931Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.CIE1976Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.HistogramChart;
import cc.calraria.asensetek.SpectrumGenius.charts.PointF;
import cc.calraria.asensetek.SpectrumGenius.charts.RadarChart;
import cc.calraria.asensetek.SpectrumGenius.charts.SDCMChart;
import cc.calraria.asensetek.SpectrumGenius.charts.SpectrumChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30ColorChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30Data;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30RFRGPlotChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.FileChooserListener;
import com.kbeanie.imagechooser.api.FileChooserManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import static cc.calraria.asensetek.SpectrumGenius.TM30ColorGraphicFragment.getBitmapFromView;

/**
 * Implements FileChooserListener so that results handled in onActivityResult come back through a
 * FileChooserManager to onError and onFileChosen on this activity.
 */
public class SingleResultActivity extends BaseActivity implements FileChooserListener {

    final static String TAG = "SingleResultActivity";
    /**
     * Static, and set to the base context in each onCreate, so it holds whatever the most recently
     * created instance stored; TM30Image uses it to construct the chart views it renders to
     * bitmaps.
     */
    private static Context mContext;
    /**
     * Replaced each time share2 builds its dialog; the dialog's item-click handler reads the
     * chosen ResolveInfo back from this field by position.
     */
    AppAdapter adapter = null;
    /**
     * Index into mFragmentClasses of the page on screen; only showFragmentAtIndex assigns it,
     * after a bounds check, so it stays a valid index once a page has been shown.
     */
    private int mSelectedFrame = 0;
    /**
     * Keys the caller selected; they decide which pages exist, which share attachments are built
     * and which rows the table and share bodies list. The caller must supply them, because
     * onCreate calls contains on the list without a null check.
     */
    private ArrayList<String> mParameterKeys;
    /**
     * The single fragment currently in frame_layout; it is removed in the same transaction that
     * adds its replacement.
     */
    private Fragment mActiveFragment;
    private Measurement mMeasurement;
    private FrameLayout mFrameLayout;
    private LinearLayout mDotsLayout;
    /**
     * Starts as the notes extra, then onCreate replaces it with the text from Util.combineNotes
     * that also carries the environment readings; this combined text goes into every table and
     * mail body.
     */
    private String mNotes = "";
    private String mUser = "";
    private String mManufacturer = "";
    private String mProduct = "";
    private String mDeviceName = "";
    private boolean mHasSavedImages = true;
    /**
     * Comes from the saved preference rather than from the extras, and it gates every chart
     * attachment in email and ShareAsyncTask.
     */
    private boolean mShouldSaveImages = true;
    /**
     * These four readings and the background-light flag come from the extras and are used only to
     * build mNotes.
     */
    private float mTemperature;
    private float mHumidity;
    private float mDistance;
    private float mLampWarmingTime;
    private boolean mWithBackgroundLight;
    /**
     * Error-code strings from the caller; onResume shows each entry that is not ErrCode.None and
     * then empties the list, and retakeMeasurement appends the codes of a new run.
     */
    private ArrayList<String> mErrorList;

    /**
     * Ordered page list built once by AddFragment; its size fixes both the number of pages and the
     * number of dots.
     */
    private ArrayList<Class> mFragmentClasses = new ArrayList<Class>();
    /**
     * Swiping left moves one page forward and swiping right one page back.
     */
    private OnSwipeTouchListener mOnSwipeTouchListener;

    private ImageGridViewAdapter gridAdapter;
    private GridView gridView;

    /**
     * Hidden view that share2 loads the results table into; its rendered content image becomes
     * picToSave when a share target is picked.
     */
    private ATWebView webView = null;
    /**
     * Set at the moment a share target is clicked and written as image--data.png for targets that
     * are not mail apps.
     */
    private Bitmap picToSave = null;

    /**
     * Attachment list shared between share2 and ShareAsyncTask: share2 clears it before showing
     * its dialog, the task appends to it, and the task's onPostExecute sends it. email builds its
     * own local list instead.
     */
    ArrayList<Uri> uris = new ArrayList<Uri>();

    /**
     * Target-picker dialog built by share2 and dismissed as soon as an entry is clicked.
     */
    Dialog dialog = null;

    /**
     * Progress dialog shown when a share target is clicked and dismissed in
     * ShareAsyncTask.onPostExecute; retakeMeasurement and email use local dialogs of the same name
     * instead.
     */
    ProgressDialog hud = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_result);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_single_result));
        setupHomeButton();
        mContext = getBaseContext();
        // getExtras is used without a null check, so the activity must be started with extras;
        // missing strings default to empty, saveImages to true and the float readings to 0.
        Bundle extras = getIntent().getExtras();
        mParameterKeys = extras.getStringArrayList("selectedParameters");
        mMeasurement = extras.getParcelable("measurement");
        mNotes = extras.getString("notes", "");
        mUser = extras.getString("user", "");
        mProduct = extras.getString("product", "");
        mManufacturer = extras.getString("manufacturer", "");
        // The caller's saveImages extra is stored here, while the attachment decisions read
        // mShouldSaveImages from preferences instead.
        mHasSavedImages = extras.getBoolean("saveImages", true);
        mDeviceName = extras.getString("device_name", "");
        mErrorList = extras.getStringArrayList("errorCode");
        mShouldSaveImages = S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true);
        mTemperature = extras.getFloat("temperature");
        mHumidity = extras.getFloat("humidity");
        mDistance = extras.getFloat("distance");
        mLampWarmingTime = extras.getFloat("lamp_warming_time");
        mWithBackgroundLight = extras.getBoolean("with_background_light", false);
        // Receives the raw notes and all five readings; the returned text replaces mNotes for
        // every later body this screen builds.
        mNotes = Util.combineNotes(this, mNotes, mTemperature, mHumidity, mDistance,
                mLampWarmingTime, mWithBackgroundLight);

        Log.i(TAG, "mNotes: " + mNotes);

        // Must run before the dot loop and the first showFragmentAtIndex, because both read
        // mFragmentClasses.
        AddFragment();
        // 检查闪烁值。如果值小于5 Hz，将出现警告对话框。
        if (mParameterKeys.contains("flickerFrequency")) {
            CheckFlickerFrequencyValue();
        }

        mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        mDotsLayout = (LinearLayout) findViewById(R.id.page_dots_layout);
        // Out-of-range indices are ignored by showFragmentAtIndex, so swiping past the first or
        // last page does nothing.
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
        mFrameLayout.setOnTouchListener(mOnSwipeTouchListener);

        // Each dot is 10 by 10 px with 5 px margins; one dot is added per page class in the same
        // order, so dot i always matches page i.
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(10, 10);
        tempParams.setMargins(5, 5, 5, 5);

        for (int i = 0; i < mFragmentClasses.size(); i++) {

            ImageView tempImageView = new ImageView(this);
            tempImageView.setImageResource(R.drawable.gray_dot);
            mDotsLayout.addView(tempImageView, tempParams);
        }

        // mSelectedFrame starts at 0, so the first page is shown; if no selected key maps to a
        // page, the list is empty, the bounds check fails and nothing is shown.
        showFragmentAtIndex(mSelectedFrame);

        // hideSaveButton hides both save and retake, and hideEmailButton hides both email and
        // share; otherwise email is forced visible while share keeps its layout visibility.
        boolean hideSaveButton = extras.getBoolean("hideSaveButton", false);
        boolean hideEmailButton = extras.getBoolean("hideEmailButton", false);

        if (hideSaveButton) {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
            findViewById(R.id.btn_retake).setVisibility(View.GONE);
        }

        if (hideEmailButton) {
            findViewById(R.id.btn_email).setVisibility(View.GONE);
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_email).setVisibility(View.VISIBLE);
        }


        webView = (ATWebView) findViewById(R.id.table_web_view);
        // Kept in the layout but invisible so it can lay out and render the results table for
        // share2 without being seen.
        webView.setVisibility(View.INVISIBLE);

        // tm30Data must be assigned before TM30Image reads it; all three TM-30 bitmaps are
        // rendered here whether or not any TM-30 parameter was selected.
        tm30Data = getTM30Data();
        TM30Image();


    }

    /**
     * Reads flickerFrequency from the current mMeasurement and, only when it is below 5 (4.9
     * warns, 5.0 does not), shows a warning whose OK button just closes it. Runs from onCreate and
     * again after each retake.
     */
    private void CheckFlickerFrequencyValue() {
        // 警告對話框设置
        float flickerFrequencyValue = mMeasurement.getValueForKey("flickerFrequency");

        if (flickerFrequencyValue < 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SingleResultActivity.this);
            builder.setTitle(R.string.label_warning);
            builder.setMessage(R.string.message_flicker_less_5hz);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 無操作
                }
            });

            builder.show();
        }
    }

    /**
     * Rendered by TM30Image from tm30Data; ShareAsyncTask attaches the vector and distribution
     * images for "TM-30-15 Graphics" and the plot for "TM-30-15 Rf/Rg", and email attaches the
     * plot alone.
     */
    private Bitmap TM30ColorDistribution, TM30ColorVector, TM30Plot;
    private TM30Data tm30Data;


    /**
     * Renders the two TM-30 color charts and the Rf/Rg plot off screen into square bitmaps of the
     * same size. The color charts get the same reference points, source points and Rf/Rg values,
     * truncated to int by the casts, and differ only in the fifth argument (1 for the distribution
     * view, 0 for the vector view).
     */
    private void TM30Image() {

        // Saved size preference as a fraction, defaulting to the Small setting's value; for
        // example, a stored 50 gives 0.5 and scales every chart here and in the share paths.
        float colorChartScale = (float) S.pref.getInt("PREF_SAVE_IMAGE_SIZE", SaveImageSettingActivity.SaveImageSize.Small.getValue()) / 100.0f;
        int defaultSaveSize = 1024;

        // TM-30-15 Gamut Index Color Distribution
        View tm30ColorChart = new TM30ColorChart(mContext,
                tm30Data.getReferencePoint(),
                tm30Data.getSourcePoint(),
                (int) tm30Data.getRfgs().getPointX(),
                (int) tm30Data.getRfgs().getPointY(),
                1, colorChartScale
        );


        // Only the distribution view gets a black background before capture; ShareAsyncTask later
        // also turns that bitmap's transparent pixels black.
        tm30ColorChart.setBackgroundColor(Color.BLACK);
        // Side length is 1024 times the scale, truncated: 0.5 gives 512 px and 0.75 gives 768 px
        // for all three bitmaps.
        int tm30ColorChartWidth = (int) (defaultSaveSize * colorChartScale), tm30ColorChartHeight = (int) (defaultSaveSize * colorChartScale);
        TM30ColorDistribution = getBitmapFromView(tm30ColorChart, tm30ColorChartWidth, tm30ColorChartHeight);

        // TM-30-15 Color Vector Graphic Visualization
        tm30ColorChart = new TM30ColorChart(mContext,
                tm30Data.getReferencePoint(),
                tm30Data.getSourcePoint(),
                (int) tm30Data.getRfgs().getPointX(),
                (int) tm30Data.getRfgs().getPointY(),
                0, colorChartScale
        );

        TM30ColorVector = getBitmapFromView(tm30ColorChart, tm30ColorChartWidth, tm30ColorChartHeight);

        // TM-30-15 Rf/Rg Plot
        ArrayList<PointF> points = new ArrayList<PointF>();
        // The plot chart takes a list of points; here the list holds just this measurement's
        // single Rf/Rg point.
        points.add(tm30Data.getRfgs());

        View tm30RfRgPlotChart = new TM30RFRGPlotChart(mContext, points, colorChartScale);

        TM30Plot = getBitmapFromView(tm30RfRgPlotChart, tm30ColorChartWidth, tm30ColorChartHeight);

    }


    /**
     * Puts the summary page first if any summary parameter was selected, then adds chart pages in
     * the fixed table order, not in the order of mParameterKeys. For example, keys ["CIE1931",
     * "Spectrum"] yield the Spectrum page before the CIE1931 page. Each class is added at most
     * once, because the loop walks the table rather than the selected keys.
     */
    private void AddFragment() {
        boolean containerFragmentNeeded = false;
        for (String key : S.getSummaryParameters()) {
            // Stops at the first match, so one summary page appears however many summary keys are
            // selected.
            if (mParameterKeys.contains(key)) {
                containerFragmentNeeded = true;
                break;
            }
        }

        if (containerFragmentNeeded) {
            mFragmentClasses.add(SingleResultSummaryFragment.class);
        }

        // Each row pairs a selectable parameter key with the fragment class that displays it; the
        // row order is the page order.
        Object[][] parameterKeysAndFragmentsMapping = {
                {"Spectrum", SpectrumGraphFragment.class},
                {"R1~R15", RadarChartFragment.class},
                {"TM-30-15 Graphics", TM30ColorGraphicFragment.class},
                {"TM-30-15 Rf/Rg", TM30RFRGPlotFragment.class},
                {"CIE1931", CIE1931GraphFragment.class},
                {"CIE1976", CIE1976GraphFragment.class},
                {"IEC-SDCM", SDCMGraphFragment.class},
                {"C78.377-2008", C78377GraphFragment.class}
        };
        for (int i = 0; i < parameterKeysAndFragmentsMapping.length; i++) {
            String parameterKey = (String) parameterKeysAndFragmentsMapping[i][0];
            if (mParameterKeys.contains(parameterKey)) {
                Class fragmentClass = (Class) parameterKeysAndFragmentsMapping[i][1];
                mFragmentClasses.add(fragmentClass);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A list that was never passed is null and skipped; after showing each non-None code, the
        // list is emptied so that coming back to this screen does not repeat the messages.
        if (mErrorList != null) {
            for (String error : mErrorList) {
                if (!error.equals(SpectrumMeter.ErrCode.None.toString())) {
                    showMessage(self, error);
                }
            }
            mErrorList.clear();
        }
    }

    public void showPreviousPage(View view) {
        // Bounds are checked in showFragmentAtIndex, so pressing back on the first page or next on
        // the last does nothing.
        showFragmentAtIndex(mSelectedFrame - 1);
    }

    public void showNextPage(View view) {
        showFragmentAtIndex(mSelectedFrame + 1);
    }

    public void saveResult(View view) {
        // Passes the single measurement as a one-element array under "measurements", with the mode
        // set to "single", together with the selected keys and the device name.
        Measurement[] results = {mMeasurement};
        Intent saveResultActivityIntent = new Intent(this, SaveResultActivity.class);
        saveResultActivityIntent.putExtra("measurementMode", "single");
        saveResultActivityIntent.putExtra("measurements", results);
        saveResultActivityIntent.putExtra("selectedParameters", mParameterKeys);
        saveResultActivityIntent.putExtra("device_name", mDeviceName);
        startActivity(saveResultActivityIntent);
    }

    public void retakeMeasurement(View view) {
        // Old codes are cleared first so that onComplete reports only the codes from this run.
        mErrorList.clear();
        SpectrumMeter meter = S.meterManager.currentMeter();

        if (meter == null) {
            Toast.makeText(this, getResources().getString(R.string.error_dongle_not_connected), Toast.LENGTH_LONG).show();
            return;
        }
        // Manual integration time from preferences, overridden to 0 whenever the auto-integration
        // preference is on (its default).
        int integrationTime = S.pref.getInt("PREF_INTEGRATION_TIME", 0);
        if (S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true)) {
            integrationTime = 0;
        }

        // A local dialog that shadows the hud field; onComplete dismisses it.
        final ProgressDialog hud = ProgressDialog.show(this, null, getString(R.string.message_measuring));

        Log.d("yc","Measuring");
        // The flicker flag is true only when the last selected key contains "flicker", such as a
        // list ending in "flickerFrequency"; get(size - 1) requires at least one selected key.
        meter.takeMeasurement(mHandler, integrationTime,
                S.pref.getBoolean("PREF_SLOW_MODE", false),
                S.pref.getBoolean("PREF_HAS_TEMP_HUM", false),
                mParameterKeys.get(mParameterKeys.size() - 1).contains("flicker"),
                new SpectrumMeter.CompletionHandler<Measurement>() {
                    @Override
                    public void onComplete(Measurement singleResult, SpectrumMeter.ErrCode error) {
                        // Adds this run's code, then shows every non-None code now in the list,
                        // including any that onError appended earlier in the same run.
                        mErrorList.add(error.toString());
                        hud.dismiss();

                        for (String err : mErrorList) {
                            if (!err.equals(SpectrumMeter.ErrCode.None.toString())) {
                                showMessage(self, err);
                            }
                        }

                        // The new result replaces mMeasurement; an error that brings none (the meter
                        // lost, for one) keeps the old. The current page is then rebuilt, because
                        // fragments receive the measurement only through their arguments.
                        if (singleResult != null) mMeasurement = singleResult;

                        // The flicker check runs on the measurement now held, so a retake that
                        // brings no result warns again from the old value.
                        if (mParameterKeys.contains("flickerFrequency")) {
                            CheckFlickerFrequencyValue();
                        }

                        showFragmentAtIndex(mSelectedFrame);
                    }

                    @Override
                    public void onError(SpectrumMeter.ErrCode error) {
                        // Only records the code; it is shown by a later pass over mErrorList in
                        // onComplete or onResume.
                        mErrorList.add(error.toString());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the exit transition resources after the default back handling.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    /**
     * Builds an HTML page of the measurement's header fields and selected values, loads it into
     * the hidden webView and shows a dialog of installed apps able to receive image sends,
     * filtered by class name. Picking one captures the rendered page, builds an intent aimed at
     * that exact component and hands it to ShareAsyncTask, which renders the attachments.
     */
    public void share2(final View view) throws IOException {
        // The drawing cache lets the rendered table be captured later through getContentImage.
        webView.setDrawingCacheEnabled(true);
        String html = "<html>" +
                "<head>" +
                "<style type=\"text/css\">\n" +
                "p {color: white; " +
                "border-color: #ff0000 #0000ff;" +
                "}\n" +
                "body {background-color: black; }"+
                "table {color: white;}" +
                "</style>" +
                "</head>" +
                "<body>";
        html += ("<p>" + "<br/>" + "<br/>");

        // Same header line as the mail bodies: the result number is fixed at 1 and is followed by
        // the measurement's timestamp.
        html += String.format(getString(R.string.fmt_email_result_at_time), 1, mMeasurement.getTimestamp()) + "<br/>";
        html += getString(R.string.label_product_name) + ": " + mProduct + "<br/>";
        html += getString(R.string.label_manufacturer) + ": " + mManufacturer + "<br/>";
        html += getString(R.string.label_agent) + ": " + mUser + "<br/>";
        html += getString(R.string.label_note) + ": <br/>";
        html += mNotes;

        html += ("<br/>" + "<br/>");
        html += "<table border='1'>";

        String[] allEmailParams = S.getEmailParameters();

        ArrayList<String> emailParams = new ArrayList<>();

        // Expands composite selection keys into the keys the parameter list uses: "TM-30-15 Rf/Rg"
        // becomes Rf and Rg, "CIE1931" becomes x and y, and "CIE1976" becomes u and v. For
        // example, ["CIE1931", "CCT"] becomes ["CIE1931x", "CIE1931y", "CCT"].
        for(String key:mParameterKeys)
        {
            if(key.equals("TM-30-15 Rf/Rg"))
            {
                emailParams.add("TM-30-15 Rf");
                emailParams.add("TM-30-15 Rg");
            }
            else if(key.equals("CIE1931"))
            {
                emailParams.add("CIE1931x");
                emailParams.add("CIE1931y");
            }
            else if(key.equals("CIE1976"))
            {
                emailParams.add("CIE1976u");
                emailParams.add("CIE1976v");
            }
            else
            {
                emailParams.add(key);
            }
        }

        // The outer loop keeps the user's selection order; a row is written only for an exact
        // match in S.getEmailParameters, so keys with no entry there, such as "Spectrum", add no
        // row.
        for (String selectedParam : emailParams) {
            for (String param : allEmailParams) {
                if (param.equals(selectedParam)) {
                    String formattedValue = S.formattedValueForKey(self, param, mMeasurement.getValueForKey(param));
                    html += String.format("<tr><td><b>%s</b></td><td>%s</td></tr>",
                            S.localizedNameForParam(self, param),
                            formattedValue);
                }
            }
        }
        html += "</table>";
        html += ("</p>" +
                "</body>" +
                "</html>");

        // Loaded with a null base URL and UTF-8 encoding; the page is only captured as an image,
        // never shown.
        webView.loadDataWithBaseURL(null, html, "text/html",
                "utf-8", null);

        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        dialog = new Dialog(SingleResultActivity.this);
        // No title, centered, transparent background and closable by tapping outside; the
        // about_dialog layout is reused only for its listView1.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.about_dialog);

        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendIntent, 0);
        List<ResolveInfo> resInfoList = new ArrayList<ResolveInfo>();
        // Keeps only activities whose class name contains one of the listed substrings, in the
        // order the package manager returned them; everything else is dropped from the picker.
        for (ResolveInfo resolveInfo : resInfo) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // 只列出這些分享目標
            if (activityInfo.name.contains("com.facebook")
                    ||
                    activityInfo.name.contains("jp.naver.line")
                    ||
                    activityInfo.name.contains("com.twitter")
                    ||
                    activityInfo.name.contains("com.whatsapp")
                    ||
                    activityInfo.name.contains("com.tencent")
                    ||
                    activityInfo.name.contains("email")
                    ||
                    activityInfo.name.contains("message")
                    ||
                    activityInfo.name.contains("Message")
                    ||
                    activityInfo.name.contains("email")
                    ||
                    activityInfo.name.contains("ComposeActivityGmail")
                    ||
                    activityInfo.name.contains("com.sonyericsson.conversations.ui.ShareMediaActivity"))
            {
                resInfoList.add(resolveInfo);
            }
        }
        // Cleared here so that each share starts with an empty attachment list, which
        // ShareAsyncTask then fills.
        uris.clear();

        ListView lv = (ListView) dialog.findViewById(R.id.listView1);
        lv.setAdapter(adapter = new AppAdapter(SingleResultActivity.this, getPackageManager(), resInfoList));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int index, long arg) {
                // Captured at click time, after the HTML has had the whole time the dialog was
                // open to load and render.
                picToSave = webView.getContentImage();
                Intent emailIntent;
                ResolveInfo launchable = SingleResultActivity.this.adapter.getItem(index);
                ActivityInfo activity = launchable.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                        activity.name);
                // A target whose package matches this prefix gets a single-item ACTION_SEND with
                // no stream extra here; every other target gets ACTION_SEND_MULTIPLE with the
                // shared uris list.
                if (activity.packageName.contains("com.twitter")) {
                    emailIntent = new Intent(Intent.ACTION_SEND);
                } else {
                    emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                emailIntent.setType("image/*");
                // Naming the component sends the intent straight to the chosen activity without
                // the system chooser.
                emailIntent.setComponent(name);

                // Stored in the field rather than a local so that ShareAsyncTask.onPostExecute can
                // dismiss it.
                hud = ProgressDialog.show(SingleResultActivity.this, null, getString(R.string.message_preparing_images));

                new ShareAsyncTask(emailIntent).execute();

                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * From Android N onward a file must be shared as a content URI through FileProvider, using
     * this authority string; older versions get a plain file URI.
     */
    private Uri GetUri(File attachFile) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "cc.calraria.asensetek.SpectrumGenius", attachFile);
        } else {
            uri = Uri.fromFile(attachFile);
        }
        return uri;
    }

    /**
     * ImageChooser
     ****/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 500 are handled; the manager is created on
        // first use and given this listener before submit, so its callbacks reach this activity.
        // The probable size is only logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 500) {
                if (fileChooserManager == null) {
                    fileChooserManager = new FileChooserManager(this);
                    fileChooserManager.setFileChooserListener(this);
                }

                Uri uri = data.getData();
                long size = fileChooserManager.queryProbableFileSize(uri, this);
                Log.i(TAG, "Probable file size: " + size);
                fileChooserManager.submit(requestCode, data);
            }

        }
    }

    private FileChooserManager fileChooserManager;

    @Override
    public void onError(final String s) {
        // runOnUiThread makes sure the toast is built on the main thread, whichever thread the
        // callback arrives on.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(SingleResultActivity.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onFileChosen(final ChosenFile chosenFile) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    //** END ImageChooser
    public void email(final View view) throws IOException {
        // Local progress dialog that shadows the hud field; onPostExecute dismisses it.
        final ProgressDialog hud = ProgressDialog.show(this, null, getString(R.string.message_preparing_images));

        new AsyncTask<Void, Void, Void>() {

            private Intent mEmailIntent;

            @Override
            protected Void doInBackground(Void... params) {
                mEmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                // A generic binary type, so the list of receiving apps is not limited to image
                // handlers even though most attachments are PNGs.
                mEmailIntent.setType("application/octet-stream");

                String emailBody = "";
                emailBody += getString(R.string.message_install_sgm);
                emailBody += "<br/>";
                emailBody += "<br/>";

                emailBody += String.format(getString(R.string.fmt_email_result_at_time),
                        1, mMeasurement.getTimestamp()) + "<br/>";
                emailBody += getString(R.string.label_product_name) + ": " + mProduct + "<br/>";
                emailBody += getString(R.string.label_manufacturer) + ": " + mManufacturer + "<br/>";
                emailBody += getString(R.string.label_agent) + ": " + mUser + "<br/>";
                emailBody += getString(R.string.label_note) + ": <br/>";
                emailBody += mNotes;
                emailBody += ("<br/>" + "<br/>");

                String[] emailParams = S.getEmailParameters();

                // Unlike share2 and ShareAsyncTask, this loop ignores mParameterKeys and writes
                // one line for every email parameter.
                for (int i = 0; i < emailParams.length; i++) {
                    String value = S.formattedValueForKey(self, emailParams[i],
                            mMeasurement.getValueForKey(emailParams[i]));
                    emailBody += String.format("<b>%s</b> :      %s<br/>", S.localizedNameForParam(self, emailParams[i]), value);
                }
                // Html.fromHtml turns the markup into styled text, so the bold names and line
                // breaks survive as formatting in EXTRA_TEXT.
                mEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));

                ArrayList<Uri> uris = new ArrayList<Uri>();
                // Chart size is 1200 times the saved size fraction, truncated; a fraction of 0.5
                // gives 600 by 600 px.
                float colorChartScale = (float) S.pref.getInt("PREF_SAVE_IMAGE_SIZE", SaveImageSettingActivity.SaveImageSize.Small.getValue()) / 100.0f;
                int graphWidth = 1200;
                int graphHeight = 1200;
                graphWidth = (int) (graphWidth * colorChartScale);
                graphHeight = (int) (graphHeight * colorChartScale);

                Trial trial = mMeasurement.getTrial();
                // The subject is the trial's unique file name.
                mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, trial.getUniqueFileName());
                File storagePath = new File(trial.getStorageMetaPath());
                String photoPath = null;//logo
                if (trial != null) {
                    photoPath = trial.getImagePath();
                }
                if (photoPath != null && photoPath.length() > 0) {
                    Bitmap bitmap450_150 = UtilImageProcess.getBitmapAspectFill(self, photoPath, 100);
                    File attachFile = UtilImageProcess.getAttachFile(storagePath + "/product.png", bitmap450_150);
                }

                // The AST export runs in this order: upgrade the trial's old files, clean its
                // temporary images, clear the cache in the storage folder, write the header, then
                // build the file. If any step throws, the AST is left out and the remaining
                // attachments are still built.
                try {
                    PackageInfo pInfo = SingleResultActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    trial.upgradeOldFile(pInfo.versionName, Build.VERSION.RELEASE, "");

                    List<Trial> trials = new ArrayList<>();
                    trials.add(trial);
                    UtilImageProcess.cleanTempImage(trials);

                    ASTFileManager fm = new ASTFileManager();

                    fm.cleanCacheFile(trial.getStorageMetaPath());
                    fm.buildASTHeader("single", "SGM", pInfo.versionName, trial.getStorageMetaPath());
                    File ast = fm.buildAST(trial.getStorageMetaPath());

                    Uri uriToEmail = GetUri(ast);

                    uris.add(uriToEmail);

                } catch (Exception e) {
                }


                // The product photo is scaled by the same size fraction as the charts and written
                // as product.png in the trial folder.
                if (photoPath != null && photoPath.length() > 0) {
                    Bitmap bitmap450_150 = UtilImageProcess.getBitmapAspectFill(self, photoPath, colorChartScale);
                    File attachFile = UtilImageProcess.getAttachFile(storagePath + "/product.png", bitmap450_150);
                    Uri uri = GetUri(attachFile);
                    uris.add(uri);
                }


                if (mShouldSaveImages) {
                    // Each chart goes to a fixed name in the trial folder, image-1 to image-8, so
                    // a repeated email overwrites the files of the last one.
                    Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-1.png", TM30Plot));
                    uris.add(uri);

                }
                if (mShouldSaveImages) {
                    try {
                        AssetManager assetManager = getAssets();
                        // Each chart that needs a background decodes its asset image and passes it
                        // to the chart; an IOException opening the asset skips only that one
                        // attachment.
                        InputStream istr = assetManager.open("bkg_cie1931.png");
                        CIE1931Chart cieChart = new CIE1931Chart(graphWidth, graphHeight, new DataSource1931(), BitmapFactory.decodeStream(istr));
                        cieChart.dataCCT = mMeasurement.getTemperature();
                        Bitmap compareCCTImage = cieChart.draw();
                        Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-2.png", compareCCTImage));
                        uris.add(uri);
                    } catch (IOException e) {

                    }
                }
                if (mShouldSaveImages) {
                    try {
                        AssetManager assetManager = getAssets();
                        InputStream istr = assetManager.open("bkg_cie1976.png");
                        CIE1976Chart cieChart = new CIE1976Chart(graphWidth, graphHeight, new DataSource1976(), BitmapFactory.decodeStream(istr));
                        cieChart.dataCCT = mMeasurement.getTemperature();
                        Bitmap compareCCTImage = cieChart.draw();
                        Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-3.png", compareCCTImage));
                        uris.add(uri);
                    } catch (IOException e) {

                    }
                }
                if (mShouldSaveImages) {
                    try {
                        AssetManager assetManager = getAssets();
                        InputStream istr = assetManager.open("bkg_spectrum.jpg");
                        // The spectrum chart is 1200 by 800 before scaling, so it stays wider than
                        // it is tall, for example 600 by 400 px at a fraction of 0.5.
                        SpectrumChart graphView = new SpectrumChart(graphWidth, (int) (800 * colorChartScale), new DataSourceSpectrum(), BitmapFactory.decodeStream(istr));
                        Bitmap graphImage = graphView.draw();
                        Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-4.png", graphImage));
                        uris.add(uri);
                    } catch (IOException e) {

                    }
                }
                if (mShouldSaveImages) {
                    // White rings, spokes, stroke and labels, with a yellow fill at alpha 51 of
                    // 255, about 20 percent opacity.
                    RadarChart radarChart = new RadarChart(graphWidth, graphHeight, new DataSourceRadar());
                    radarChart.dataRingFillColor = Color.argb(51, 255, 255, 0);
                    radarChart.ringColor = Color.argb(255, 255, 255, 255);
                    radarChart.spokeColor = Color.argb(255, 255, 255, 255);
                    radarChart.dataRingStrokeColor = Color.argb(255, 255, 255, 255);
                    radarChart.textColor = Color.argb(255, 255, 255, 255);

                    radarChart.dataRingWidth = 2;
                    // The radius is 70 percent of the shorter side, halved; on a 600 px chart,
                    // (int)(600 * 0.7) = 420, and 420 / 2 = 210 px. Labels then sit at 1.15 times
                    // that radius.
                    radarChart.radius = (int) ((double) Math.min(radarChart.width, radarChart.height) * 0.7) / 2;
                    radarChart.labelRingPosition = 1.15f;
                    Bitmap radarImage = radarChart.draw();
                    Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-5.png", radarImage));
                    uris.add(uri);
                }
                if (mShouldSaveImages) {
                    HistogramChart graphView = new HistogramChart(graphWidth, graphHeight, new DataSourceHistogram());
                    Bitmap graphImage = graphView.draw();
                    Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-6.png", graphImage));
                    uris.add(uri);
                }
                if (mShouldSaveImages) {
                    C78377Chart graphView = new C78377Chart(graphWidth, graphHeight, new DataSource1931());
                    // The quad nearest the measured CIE1931 x,y point is marked active on the
                    // C78.377 chart; the SDCM chart below picks the nearest ellipse the same way.
                    graphView.activeQuadType = C78377Chart.closestQuadForPoint(
                            new PointF(mMeasurement.getX().floatValue(),
                                    mMeasurement.getY().floatValue()));
                    graphView.dataCCT = mMeasurement.getTemperature();

                    Bitmap graphImage = graphView.draw();
                    Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-7.png", graphImage));
                    uris.add(uri);
                }
                if (mShouldSaveImages) {
                    SDCMChart graphView = new SDCMChart(graphWidth, graphHeight, new DataSource1931());
                    graphView.activeEllipseType = SDCMChart.closestEllipseForPoint(
                            new PointF(mMeasurement.getX().floatValue(),
                                    mMeasurement.getY().floatValue()));
                    graphView.dataCCT = mMeasurement.getTemperature();

                    Bitmap graphImage = graphView.draw();
                    Uri uri = GetUri(UtilImageProcess.getAttachFile(storagePath + "/image-8.png", graphImage));
                    uris.add(uri);
                }
                // The raw data file is added last, after all the images, whatever the image
                // setting.
                Uri rawDataUri = GetUri(trial.getRawDataFile());
                uris.add(rawDataUri);
                mEmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread once the background work is done: it closes the progress
                // dialog, opens the chooser, and then shows a warning whenever
                // S.increaseEmailTimes returns true.
                hud.dismiss();

                //** 增加email 次數
                startActivity(Intent.createChooser(mEmailIntent, "Send:"));
                if(S.increaseEmailTimes()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SingleResultActivity.this);
                    builder.setTitle(R.string.label_warning);
                    builder.setMessage(R.string.message_ast_has_opend);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 無操作
                        }
                    });
                    builder.show();
                }
            }
        }.execute();
    }

    /**
     * Builds a new instance of the page class through its no-argument constructor on each call,
     * with the selected keys and the measurement as a one-element array in its arguments.
     * Fragments therefore see a new mMeasurement only when they are rebuilt. If instantiation
     * throws, the stack trace is printed and null is returned.
     */
    private Fragment createFragmentAtIndex(int index) {



        try {
            Bundle args = new Bundle();
            Measurement[] measurements = {mMeasurement};
            args.putStringArrayList("selectedParameters", mParameterKeys);
            args.putParcelableArray("measurements", measurements);

            Fragment fragment = (Fragment) mFragmentClasses.get(index).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void showFragmentAtIndex(int index) {

        // Out-of-range indices return early without touching mSelectedFrame, which makes both the
        // first and last pages hard stops.
        if (index < 0 || index >= mFragmentClasses.size()) {
            return;
        } else {
            mSelectedFrame = index;
            android.app.FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Removing the old page and adding the new one in the same transaction keeps exactly
            // one page attached to frame_layout.
            if (mActiveFragment != null)
                ft.remove(mActiveFragment);
            mActiveFragment = createFragmentAtIndex(index);
            ft.add(R.id.frame_layout, mActiveFragment);
            ft.commit();
            // The dot for the selected page is fully opaque and every other dot is drawn at half
            // alpha.
            int childCount = mDotsLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mDotsLayout.getChildAt(i).setAlpha(
                        i == mSelectedFrame ? 1.0f : 0.5f);
            }
        }
    }

    public OnSwipeTouchListener getOnSwipeTouchListener() {
        return mOnSwipeTouchListener;
    }

    /**
     * Replaces the distribution bitmap that ShareAsyncTask recolors and attaches as image-2.png.
     */
    public void setTM30ColorDistribution(Bitmap TM30ColorDistribution) {
        this.TM30ColorDistribution = TM30ColorDistribution;
    }

    /**
     * Flattens the spectrum into alternating values: even indices are wavelengths and odd indices
     * are the readings. For example, 3 points give 6 values, and index 5 reads point 5 / 2 = 2,
     * odd, so its value.
     */
    private class DataSourceSpectrum extends TwoDimentionalChartDataSource {

        @Override
        public int numberOfDataPoints(Chart chart) {
            return mMeasurement.getSpectrumPointList().size() * 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            SpectrumPoint spectrumPoint = mMeasurement.getSpectrumPointList()
                    .get(index / 2);
            return (index % 2 == 0 ? spectrumPoint.getWavelength()
                    : spectrumPoint.getValue()).floatValue();
        }


    }

    /**
     * Gives the chart one point as two values, CIE1931 x at index 0 and y at index 1. It declares
     * two special groups: group 1 holds index 0 and group 0 is empty.
     */
    private class DataSource1931 extends TwoDimentionalChartDataSource {

        @Override
        public int numberOfDataPoints(Chart chart) {
            return 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            return (index % 2 == 0 ? mMeasurement.getX() : mMeasurement.getY()).floatValue();
        }

        @Override
        public int numberOfSpecialGroups(Chart chart) {
            return 2;
        }

        @Override
        public ArrayList<Integer> indexesForSpecialGroup(Chart chart, int groupNumber) {
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            if (groupNumber == 1) {
                indexes.add(0);
            }
            return indexes;
        }
    }

    /**
     * Same layout as DataSource1931, but with the CIE1976 u and v coordinates.
     */
    private class DataSource1976 extends TwoDimentionalChartDataSource {

        @Override
        public int numberOfDataPoints(Chart chart) {
            return 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            return (index % 2 == 0 ? mMeasurement.getU() : mMeasurement.getV()).floatValue();
        }

        @Override
        public int numberOfSpecialGroups(Chart chart) {
            return 2;
        }

        @Override
        public ArrayList<Integer> indexesForSpecialGroup(Chart chart, int groupNumber) {
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            if (groupNumber == 1) {
                indexes.add(0);
            }
            return indexes;
        }
    }

    /**
     * Fixed at 15 entries; an index with no radar point plots 0 with the title "??". Otherwise the
     * title is the point's name, a newline and the value times 100, rounded, so 0.873 shows 87.
     */
    private class DataSourceRadar extends BaseChartDataSource {

        @Override
        public int numberOfDataPoints(Chart chart) {
            return 15;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            RadarPoint radarPoint = mMeasurement.getRadarPointAtIndex(index);
            return radarPoint == null ? 0.0 : radarPoint.getValue().floatValue();
        }

        @Override
        public String titleForIndex(Chart chart, int index) {

            RadarPoint radarPoint = mMeasurement.getRadarPointAtIndex(index);
            return radarPoint == null ? "??"
                    : String.format("%s\n%d", radarPoint.getTitle(),
                    Math.round(radarPoint.getValue().floatValue() * 100.0f));
        }
    }

    /**
     * Same 15 radar values and titles as DataSourceRadar, fed to the histogram chart instead.
     */
    private class DataSourceHistogram extends BaseChartDataSource {

        @Override
        public int numberOfDataPoints(Chart chart) {
            return 15;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            RadarPoint radarPoint = mMeasurement.getRadarPointAtIndex(index);
            return radarPoint == null ? 0.0 : radarPoint.getValue().floatValue();
        }

        @Override
        public String titleForIndex(Chart chart, int index) {

            RadarPoint radarPoint = mMeasurement.getRadarPointAtIndex(index);
            return radarPoint == null ? "??"
                    : String.format("%s\n%d", radarPoint.getTitle(),
                    Math.round(radarPoint.getValue().floatValue() * 100.0f));
        }
    }

    public TM30Data getTM30Data() {
        return mMeasurement.getTm30Data();
    }

    /**
     * Background work for the target picked in share2. Mail targets, recognised by two
     * package-name prefixes, get a text body, a subject, the AST file and the raw data file; every
     * other target gets the captured results table as an image. Chart images are then added
     * according to the selected keys and the image setting, and onPostExecute either sends
     * straight to the mail app or opens ImageGridActivity.
     */
    class ShareAsyncTask extends AsyncTask<Void, Void, Void> {

        File storagePath;
        private Intent targetIntent = null;

        public ShareAsyncTask(Intent tIntent) {
            this.targetIntent = tIntent;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stays null if the package lookup throws; the failure is only logged.
            PackageInfo pInfo = null;
            try {
                pInfo = SingleResultActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (Exception e) {
                Log.d(TAG, e.getLocalizedMessage());
            }

            /* product image - logo */

            float colorChartScale = (float) S.pref.getInt("PREF_SAVE_IMAGE_SIZE", SaveImageSettingActivity.SaveImageSize.Small.getValue()) / 100.0f;


            int graphWidth = 1200;
            int graphHeight = 1200;
            graphWidth = (int) (graphWidth * colorChartScale);
            graphHeight = (int) (graphHeight * colorChartScale);

            Trial trial = mMeasurement.getTrial();
            trial.upgradeOldFile(pInfo.versionName, Build.VERSION.RELEASE, "");

            storagePath = new File(trial.getStorageMetaPath());

            String photoPath = null;//logo
            if (trial != null) {
                photoPath = trial.getImagePath();
            }
            // The product photo, when the trial has one, is written as product.png and added
            // before any other attachment.
            if (photoPath != null && photoPath.length() > 0) {
                Bitmap bitmap450_150 = UtilImageProcess.getBitmapAspectFill(self, photoPath, colorChartScale);
                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/product.png", bitmap450_150);

                Uri uri2 = GetUri(attachFile);
                uris.add(uri2);
            }

            // Mail targets are recognised by these two package-name prefixes; the same test is
            // repeated in onPostExecute to choose how the result is sent.
            if (targetIntent.getComponent().getPackageName().contains("com.google.android.gm") || targetIntent.getComponent().getPackageName().contains("com.android.email")) {
                targetIntent.setType("application/octet-stream");

                String emailBody = "";
                emailBody += getString(R.string.message_install_sgm);
                emailBody += "<br/>";
                emailBody += "<br/>";

                emailBody += String.format(getString(R.string.fmt_email_result_at_time),
                        1, mMeasurement.getTimestamp()) + "<br/>";
                emailBody += getString(R.string.label_product_name) + ": " + mProduct + "<br/>";
                emailBody += getString(R.string.label_manufacturer) + ": " + mManufacturer + "<br/>";
                emailBody += getString(R.string.label_agent) + ": " + mUser + "<br/>";
                emailBody += getString(R.string.label_note) + ": <br/>";
                emailBody += mNotes;
                emailBody += ("<br/>" + "<br/>");

                String[] emailParams = S.getEmailParameters();
                ArrayList<String> onlyEmailParams = new ArrayList<String>();
                // Only "TM-30-15 Rf/Rg" is split into its two keys here; the CIE keys are passed
                // through unchanged.
                for(String k : mParameterKeys)
                {
                    if(k.equals( "TM-30-15 Rf/Rg"))
                    {
                        onlyEmailParams.add("TM-30-15 Rf");
                        onlyEmailParams.add("TM-30-15 Rg");

                    }
                    else
                    {
                        onlyEmailParams.add(k);
                    }
                }

                // Rows follow the order of the email parameter list, and the test is contains
                // rather than equals, so a selected "CIE1931" matches any email parameter whose
                // name contains it. A parameter is written once for each selected key that it
                // contains.
                for (int i = 0; i < emailParams.length; i++) {
                    for(String key : onlyEmailParams)
                    {
                        if(emailParams[i].contains(key)) {
                            String value = S.formattedValueForKey(self, emailParams[i], mMeasurement.getValueForKey(emailParams[i]));
                            emailBody += String.format("<b>%s</b> :      %s<br/>", S.localizedNameForParam(self, emailParams[i]), value);
                        }
                    }
                }
                targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                targetIntent.putExtra(Intent.EXTRA_SUBJECT, trial.getUniqueFileName());

                List<Trial> trials = new ArrayList<>();
                trials.add(trial);
                // Same AST export order as email, but without a try block, so here a throw from
                // any step ends the background work.
                UtilImageProcess.cleanTempImage(trials);

                ASTFileManager fm = new ASTFileManager();
                fm.cleanCacheFile(trial.getStorageMetaPath());
                fm.buildASTHeader("single", "SGM", pInfo.versionName, trial.getStorageMetaPath());
                File ast = fm.buildAST(trial.getStorageMetaPath());

                Uri uri = GetUri(ast);
                uris.add(uri);

                File source = trial.getRawDataFile();
                Uri newUri = GetUri(source);
                uris.add(newUri);


            } else {
                // Non-mail targets receive the results table captured from the hidden webView
                // instead of a text body.
                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image--data.png", picToSave);
                Uri uri = GetUri(attachFile);
                uris.add(uri);
            }

            // Selecting "TM-30-15 Graphics" adds two files, the vector view as image-1.png and the
            // distribution view as image-2.png.
            if (mShouldSaveImages && mParameterKeys.contains("TM-30-15 Graphics")) {
                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-1.png", TM30ColorVector);

                Uri uri2 = GetUri(attachFile);
                uris.add(uri2);
            }

            if (mShouldSaveImages && mParameterKeys.contains("TM-30-15 Graphics")) {
                Bitmap distributionBitmap = TM30ColorDistribution;
                final int TM30ColorDistributionHeight = distributionBitmap.getHeight();
                final int TM30ColorDistributionWidth = distributionBitmap.getWidth();
                final int[] TM30ColorDistributionPixels = new int[TM30ColorDistributionWidth * TM30ColorDistributionHeight];

                distributionBitmap.getPixels(TM30ColorDistributionPixels, 0, TM30ColorDistributionWidth,
                        0, 0, TM30ColorDistributionWidth,
                        TM30ColorDistributionHeight);
                // 透明像素改為黑色
                for (int x = 0; x < TM30ColorDistributionWidth; x++) {
                    for (int y = 0; y < TM30ColorDistributionHeight; y++) {
                        int pixel = distributionBitmap.getPixel(x, y);
                        if (pixel == Color.TRANSPARENT) {
                            distributionBitmap.setPixel(x, y, Color.BLACK);
                        }
                    }
                }

                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-2.png", distributionBitmap);
                Uri uri2 = GetUri(attachFile);
                uris.add(uri2);
            }

            // Image numbers are fixed per chart, so skipping one leaves a gap, for example image-3
            // then image-6 when only Rf/Rg and Spectrum are selected.
            if (mShouldSaveImages && mParameterKeys.contains("TM-30-15 Rf/Rg")) {
                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-3.png", TM30Plot);

                Uri uri2 = GetUri(attachFile);
                uris.add(uri2);
            }

            if (mShouldSaveImages && mParameterKeys.contains("CIE1931")) {
                try {
                    AssetManager assetManager = getAssets();
                    InputStream istr = assetManager.open("bkg_cie1931.png");
                    CIE1931Chart cieChart = new CIE1931Chart(graphWidth, graphHeight, new DataSource1931(), BitmapFactory.decodeStream(istr));
                    cieChart.dataCCT = mMeasurement.getTemperature();
                    Bitmap compareCCTImage = cieChart.draw();
                    File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-4.png", compareCCTImage);
                    Uri uri = GetUri(attachFile);
                    uris.add(uri);
                } catch (IOException e) {

                }
            }

            if (mShouldSaveImages && mParameterKeys.contains("CIE1976")) {
                try {
                    AssetManager assetManager = getAssets();
                    InputStream istr = assetManager.open("bkg_cie1976.png");
                    CIE1976Chart cieChart = new CIE1976Chart(graphWidth, graphHeight, new DataSource1976(), BitmapFactory.decodeStream(istr));
                    cieChart.dataCCT = mMeasurement.getTemperature();
                    Bitmap compareCCTImage = cieChart.draw();
                    File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-5.png", compareCCTImage);
                    Uri uri = GetUri(attachFile);
                    uris.add(uri);
                } catch (IOException e) {

                }
            }

            if (mShouldSaveImages && mParameterKeys.contains("Spectrum")) {
                try {
                    AssetManager assetManager = getAssets();
                    InputStream istr = assetManager.open("bkg_spectrum.jpg");
                    SpectrumChart graphView = new SpectrumChart(graphWidth, (int) (800 * colorChartScale), new DataSourceSpectrum(), BitmapFactory.decodeStream(istr));
                    Bitmap graphImage = graphView.draw();
                    File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-6.png", graphImage);
                    Uri uri = GetUri(attachFile);
                    uris.add(uri);
                } catch (IOException e) {

                }
            }
            // The radar, histogram, C78.377 and SDCM charts (image-7 to image-10) are attached
            // whenever image saving is on, whatever keys were selected.
            if (mShouldSaveImages) {
                RadarChart radarChart = new RadarChart(graphWidth, graphHeight, new DataSourceRadar());
                radarChart.dataRingFillColor = Color.argb(51, 255, 255, 0);
                radarChart.ringColor = Color.argb(255, 255, 255, 255);
                radarChart.spokeColor = Color.argb(255, 255, 255, 255);
                radarChart.dataRingStrokeColor = Color.argb(255, 255, 255, 255);
                radarChart.textColor = Color.argb(255, 255, 255, 255);

                radarChart.dataRingWidth = 2;
                radarChart.radius = (int) ((double) Math.min(radarChart.width, radarChart.height) * 0.7) / 2;
                radarChart.labelRingPosition = 1.15f;
                Bitmap graphImage = radarChart.draw();
                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-7.png", graphImage);
                Uri uri = GetUri(attachFile);
                uris.add(uri);
            }
            if (mShouldSaveImages) {
                HistogramChart graphView = new HistogramChart(graphWidth, graphHeight, new DataSourceHistogram());
                Bitmap graphImage = graphView.draw();

                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-8.png", graphImage);
                Uri uri = GetUri(attachFile);
                uris.add(uri);
            }
            if (mShouldSaveImages) {
                C78377Chart graphView = new C78377Chart(graphWidth, graphHeight, new DataSource1931());
                graphView.activeQuadType = C78377Chart.closestQuadForPoint(
                        new PointF(mMeasurement.getX().floatValue(),
                                mMeasurement.getY().floatValue()));
                graphView.dataCCT = mMeasurement.getTemperature();

                Bitmap graphImage = graphView.draw();
                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-9.png", graphImage);
                Uri uri = GetUri(attachFile);
                uris.add(uri);
            }

            if (mShouldSaveImages) {
                SDCMChart graphView = new SDCMChart(graphWidth, graphHeight, new DataSource1931());
                graphView.activeEllipseType = SDCMChart.closestEllipseForPoint(
                        new PointF(mMeasurement.getX().floatValue(),
                                mMeasurement.getY().floatValue()));
                graphView.dataCCT = mMeasurement.getTemperature();

                Bitmap graphImage = graphView.draw();
                File attachFile = UtilImageProcess.getAttachFile(storagePath + "/image-10.png", graphImage);
                Uri uri = GetUri(attachFile);
                uris.add(uri);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            hud.dismiss();
            // Mail targets get the list of attachment URIs as the stream extra and open directly.
            // Other targets go to ImageGridActivity with the URIs and the prepared target intent
            // under "INTENT"; a failure to start it is only logged.
            if (targetIntent.getComponent().getPackageName().contains("com.google.android.gm") || targetIntent.getComponent().getPackageName().contains("com.android.email")) {
                targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(targetIntent);
            } else {
                //** handle picture viewer
                try {
                    Intent viewer = new Intent(SingleResultActivity.this, ImageGridActivity.class);
                    viewer.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    viewer.putExtra("INTENT", targetIntent);

                    startActivity(viewer);
                } catch (Exception e) {
                    Log.d("share", "Exception: " + e.getMessage());
                }

            }
            //** 設定email 次數
            if(S.increaseEmailTimes()){
                AlertDialog.Builder builder = new AlertDialog.Builder(SingleResultActivity.this);
                builder.setTitle(R.string.label_warning);
                builder.setMessage(R.string.message_ast_has_opend);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 無操作
                    }
                });
                builder.show();
            }
        }

    }
}
