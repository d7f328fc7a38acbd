/*
 * Shows a set of spectrum measurements passed in through the Intent as a numbered list, and lets
 * the user add measurements from the connected meter, delete them in edit mode, open one, save
 * them all, view statistics, and email or share them. onCreate reads the extras, merges the
 * environment values into the notes, fills mMeasurements, wires the list adapter and renders the
 * TM-30 plot bitmap once. mMeasurements is the shared state that the table and chart data sources,
 * the statistics blocks and the background tasks all read. Sharing runs in two steps: share()
 * fills a hidden web view with an HTML statistics table and shows a dialog of filtered targets,
 * then ShareAsyncTask collects attachment URIs into the shared uris list and starts either the
 * mail app or an image grid screen. email() builds its body and attachments in a background task
 * and then opens a chooser.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.calraria.asensetek.SpectrumGenius.charts.CIE1931Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.CIE1976Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.PointF;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30Data;
import cc.calraria.asensetek.SpectrumGenius.charts.TM30RFRGPlotChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import static cc.calraria.asensetek.SpectrumGenius.TM30ColorGraphicFragment.getBitmapFromView;

public class MultipleResultsActivity extends BaseActivity {
	
	/**
	 * Tag used for this class's log lines.
	 */
	static final String TAG = "MultipleResultsActivity";
	
    /**
     * Measurements in arrival order. The list position is the row index in the table, the last
     * element supplies the timestamp and trial for email and share, and the first element's
     * temperature is used as the chart CCT.
     */
    private ArrayList<Measurement> mMeasurements = new ArrayList<Measurement>();
    /**
     * Parameter keys chosen on the previous screen. They decide which statistics rows are written
     * and whether a flicker measurement is requested, and they are forwarded to every child
     * screen.
     */
    private ArrayList<String> mParameterKeys;
    /**
     * Error codes gathered during one takeMeasurement call. The list is cleared when each call
     * starts.
     */
    private ArrayList<String> mErrorList;
    /**
     * When true, the screen is in view mode: the save, measure and edit buttons are hidden and
     * email and share are shown.
     */
    private boolean mHideSaveButton;
    private String mNotes = "";
    private String mUser = "";
    private String mManufacturer = "";
    private String mProduct = "";
    private String mDeviceName = "";
    /**
     * Read from the Intent and only forwarded to SingleResultActivity. It has no effect on this
     * screen's attachments.
     */
    private boolean mHasSavedImages = true;
    /**
     * Read from preferences. It decides whether the TM-30 and CIE chart images are attached when
     * emailing or sharing.
     */
    private boolean mShouldSaveImages = true;
    
    private ListView mListView;
    private TextView mResultCountTextView;
    
    
    /**
     * Rendered once, in onCreate, from the measurements present at that moment. Both email and
     * share attach this same bitmap.
     */
    Bitmap TM30Plot;
	/**
	 * These environment readings come from the Intent and are folded into mNotes in onCreate.
	 */
	private float mTemperature;
	private float mHumidity;
	private float mDistance;
	private float mLampWarmingTime;
	private boolean mWithBackgroundLight;
	/**
	 * Static and set to the base context in onCreate. It is used to build the TM-30 chart view.
	 */
	private static Context mContext;
    
    /**
     * While true, each row shows a delete button. toggleEditMode flips it.
     */
    private boolean mIsEditing;
    
    private TableViewAdapter mAdapter;
    
    /**
     * The order of steps matters here: the extras are read before the notes are combined, the
     * measurements are loaded before the count label and the adapter use them, and TM30Image runs
     * last because it reads mMeasurements.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorList = new ArrayList<String>();
        
        mContext = getBaseContext();
        
        setContentView(R.layout.activity_multiple_results);
        
        setupBackButton();
        setupTitle(getString(R.string.title_activity_multiple_results));
        setupHomeButton();

        // Get the selected parameter keys from the Intent.
        Bundle extras = getIntent().getExtras();
        // The Intent must carry extras. Without them getExtras() returns null and these reads
        // throw.
        mParameterKeys = extras.getStringArrayList("selectedParameters");
        mHideSaveButton = extras.getBoolean("hideSaveButton", false);
        mNotes = extras.getString("notes", "");
        mUser = extras.getString("user", "");
        mManufacturer = extras.getString("manufacturer", "");
        mProduct = extras.getString("product", "");
        mHasSavedImages = extras.getBoolean("saveImages", true);
        mDeviceName = extras.getString("device_name", "");
        mShouldSaveImages = S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true);
        
        mTemperature = extras.getFloat("temperature");
		mHumidity = extras.getFloat("humidity");
		mDistance = extras.getFloat("distance");
		mLampWarmingTime = extras.getFloat("lamp_warming_time");
        mWithBackgroundLight = extras.getBoolean("with_background_light", false);
        
        // mNotes is replaced by the result built from the notes and the five environment values.
        // The plain notes from the Intent are not kept separately.
        mNotes = Util.combineNotes(this, mNotes, mTemperature, mHumidity, mDistance, mLampWarmingTime, mWithBackgroundLight);
        Log.i(TAG, "mNotes: "+mNotes);
		
        // Each parcel is cast to Measurement, so any other parcel type throws ClassCastException.
        // A missing array leaves the list empty.
        Parcelable[] parcels = extras.getParcelableArray("measurements");
        if (parcels != null) {
        	for (Parcelable p: parcels) mMeasurements.add((Measurement) p);
        }
        
        mResultCountTextView = (TextView) findViewById(R.id.count_textview);
        // The count is concatenated to a String on purpose, because TextView.setText(int) would
        // treat the number as a resource id.
        mResultCountTextView.setText(""+mMeasurements.size());
        
        mListView = (ListView) findViewById(R.id.listview);

        // DataSource reads mMeasurements live, so every change to the list is followed by
        // mAdapter.reloadData().
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
        
        
        // View mode: editing and measuring are hidden, and only output actions remain.
        if (mHideSaveButton) {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
            findViewById(R.id.btn_measure).setVisibility(View.GONE);
            findViewById(R.id.btn_edit).setVisibility(View.GONE);
            findViewById(R.id.btn_email).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        }
        
        findViewById(R.id.btn_show_statistics).setVisibility(View.VISIBLE);
        
        // INVISIBLE, unlike GONE, keeps the view laid out, so the HTML table that share loads into
        // it still has a size when its content image is taken.
        mTableWebView = (ATWebView) findViewById(R.id.table_web_view);
        mTableWebView.setVisibility(View.INVISIBLE);
        
        
        TM30Image();
        
    }
    
    /**
     * Renders the TM-30 Rf/Rg chart to a square bitmap. The size preference is a percentage: for
     * example, sz = 50 gives a factor of 0.5 and a 512×512 image, and the same factor is passed to
     * the chart so that its drawing scales with the image.
     */
    private void TM30Image(){
    	
    	int size;
		
		int sz = S.pref.getInt("PREF_SAVE_IMAGE_SIZE",
				SaveImageSettingActivity.SaveImageSize.Small.getValue());
		// The float cast keeps the fraction. Integer 50 / 100 would give 0.
		float imgSizeFactor = (float) sz / 100;
		size = (int) (1024 * imgSizeFactor);

		View v = null;

		v = new TM30RFRGPlotChart(mContext, getTM30DataPlots(), imgSizeFactor);
		
		TM30Plot = getBitmapFromView(v, size, size); 
    }
    
    private ATWebView mTableWebView = null;
    /**
     * Needs at least one measurement. It builds the HTML statistics page in the hidden web view,
     * then shows a dialog of matching share targets. Choosing one captures the web view image and
     * starts ShareAsyncTask.
     */
    public void share(View v) throws IOException{
    	
    	if (mMeasurements.size() == 0) {
            Toast.makeText(self, getString(R.string.msg_no_measurement_to_mail), Toast.LENGTH_SHORT).show();
            return;
        }
    	
    	// The last measurement's timestamp heads the message. count is also the divisor for the
    	// averages below.
    	Measurement m = mMeasurements.get(mMeasurements.size() - 1);
        int count = mMeasurements.size();
        mTableWebView.setDrawingCacheEnabled(true);
        
        
    	// The inline style uses white text on black for the rendered table image.
    	String msg = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style type=\"text/css\">\n" +
                "p {color: white; border-color: #ff0000 #0000ff;}\n" +
                "body {background-color: black; }" +
                "table {color: white;}" +
                "td {text-align:center; vertical-align:middle;}" +
                "</style>" +
                "</head><body>" +
                "<p><br/><br/>";
        msg += String.format(getString(R.string.fmt_email_result_at_time), count, m.getTimestamp()) + "<br/>";
        msg += getString(R.string.label_product_name) + ": " + mProduct + "<br/>";
        msg += getString(R.string.label_manufacturer) + ": " + mManufacturer + "<br/>";
        msg += getString(R.string.label_agent) + ": " + mUser + "<br/>";
        msg += getString(R.string.label_note) + ": " + "<br/>";
        msg += mNotes;
        msg += "<br/><br/>";
    	
    	String statistics="";
    	statistics += "<table border='1'>";
        statistics += "<tr>" + 
        			"<th>" + this.getResources().getString(R.string.label_parameter) + "</th>" +
        			"<th>" + this.getResources().getString(R.string.label_max) + "</th>" +
        			"<th>" + this.getResources().getString(R.string.label_avg) + "</th>" +
        			"<th>" + this.getResources().getString(R.string.label_min) + "</th></tr>";
    	
        // Only keys that appear in this email parameter list produce a statistics row.
        String[] keys = S.getEmailParameters();
        
        ArrayList<String> parameter = new ArrayList<String>();
        // Composite keys are split into their components. For example, [CIE1931, CCT] becomes
        // [CIE1931x, CIE1931y, CCT], so each coordinate gets its own row.
        for (String key: mParameterKeys) {
	   		if(key.equals("TM-30-15 Rf/Rg")){
	   			parameter.add("TM-30-15 Rf");
	   			parameter.add("TM-30-15 Rg");
	   		}else if(key.equals("CIE1931")){
	   			parameter.add("CIE1931x");
	   			parameter.add("CIE1931y");
	   		}else if(key.equals("CIE1976")){
	   			parameter.add("CIE1976u");
	   			parameter.add("CIE1976v");
	   		}else{
	   			parameter.add(key);
	   		}
        }
        
        // Rows follow the order of the expanded keys. The inner loop only tests whether the key is
        // in the email list.
        for (String key: parameter) {
            for (String t : keys) {
                if (t.equals(key)) {
                    // The starting bound floors the max at -10000; the min starts at the largest
                    // float, so it is always a measured value.
                    float max = -10000;
                    float min = Float.MAX_VALUE;
                    float sum = 0;
                    for (Measurement m2 : mMeasurements) {
                        float v2 = m2.getValueForKey(key);
                        sum += v2;
                        if (v2 > max) max = v2;
                        if (v2 < min) min = v2;
                    }
                    String maxLabel = S.formattedValueForKey(self, key, max);
                    String minLabel = S.formattedValueForKey(self, key, min);
                    // For values 10, 20 and 30, max is 30, min is 10 and avg is 60 / 3 = 20. count
                    // equals the list size, so with at least one measurement (checked above) there
                    // is no division by zero.
                    String avgLabel = S.formattedValueForKey(self, key, sum / count);
                    statistics += String.format("<tr><td><b>%s</b></td><td>%s</td><td>%s</td><td>%s</td></tr>",
                            S.localizedNameForParam(self, key), maxLabel, avgLabel, minLabel);
                }
            }
        }
        statistics += "</table>";
        
    	msg += statistics+"</p></body></html>";
    	
    	// The page loads asynchronously. Its image is not read here but later, when the user picks
    	// a target, which gives the web view time to render.
    	mTableWebView.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
    	
    	final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	emailIntent.setType("image/*");
		
		// Kept in a field so that the item click listener can dismiss it.
		dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    
	    //set the gravity
	    WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
	    WMLP.gravity = Gravity.CENTER;
	    dialog.getWindow().setAttributes(WMLP);
	    
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.setContentView(R.layout.about_dialog);
	   
	   
	    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);
        List<ResolveInfo> targetedList = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : resInfo) {
            ActivityInfo activityInfo = info.activityInfo;

            Log.d("devlog", "========================");
            Log.d("devlog", activityInfo.packageName);
            Log.d("devlog", activityInfo.name);
            Log.d("devlog", activityInfo.loadLabel(getPackageManager()).toString());

            // A target is kept when its activity class name contains any of these substrings. The
            // package name is not checked here.
            if (activityInfo.name.contains("com.facebook") || 
            		activityInfo.name.contains("jp.naver.line") || 
            		activityInfo.name.contains("com.twitter") || 
            		activityInfo.name.contains("com.whatsapp") || 
            		activityInfo.name.contains("com.tencent") ||
            		activityInfo.name.contains("email") || 
            		activityInfo.name.contains("message") || 
            		activityInfo.name.contains("Message") || 
            		activityInfo.name.contains("email") || 
            		activityInfo.name.contains("ComposeActivityGmail") ||
            		activityInfo.name.contains("com.sonyericsson.conversations.ui.ShareMediaActivity")
            		) {
                targetedList.add(info);

            }
        }
        
        // uris is a field that ShareAsyncTask appends to. Clearing it here keeps a previous
        // share's attachments out of this one.
        uris.clear();
        
        ListView lv = (ListView) dialog.findViewById(R.id.listView1);
        adapter = new AppAdapter(this, getPackageManager(), targetedList);
        lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The table image is captured at click time, after the page had time to load since
				// share() ran.
				picToSave = mTableWebView.getContentImage();
				
				ResolveInfo launchable = adapter.getItem(position);
                ActivityInfo activity = launchable.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                
                Intent intent = null;
                // Twitter targets get a single send without a stream. All other targets get a
                // multiple send with uris, which is still empty here; ShareAsyncTask fills the
                // list and sets it again for mail apps.
                if (activity.packageName.contains("com.twitter")){
    				intent = new Intent(Intent.ACTION_SEND);
    			} else {
    				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    			}
                
                intent.setType("image/*");
                intent.setComponent(name);
				
				// Stored in the hud field, which ShareAsyncTask.onPostExecute dismisses.
				hud = ProgressDialog.show(MultipleResultsActivity.this, null, getString(R.string.message_preparing_images));
				new ShareAsyncTask(intent).execute();
		        
				// The chooser dialog closes at once while the task keeps running behind the
				// progress dialog.
				dialog.dismiss();
			}
		});
        
        dialog.show();
        
    }
    
    
    /**
     * These fields are shared between share() and ShareAsyncTask: the target list adapter, the
     * captured table image, the attachment list, the chooser dialog and the progress dialog.
     */
    AppAdapter adapter = null;
    private Bitmap picToSave = null;
    ArrayList<Uri> uris = new ArrayList<Uri>();
    Dialog dialog = null;
    ProgressDialog hud = null;
    /**
     * Opens the tapped measurement in read-only mode. The list position is used directly as the
     * index into mMeasurements.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
            Intent i = new Intent(MultipleResultsActivity.this, SingleResultActivity.class);
            i.putExtra("measurement", mMeasurements.get(position));
            i.putExtra("selectedParameters", mParameterKeys);
            i.putExtra("device_name", mDeviceName);
            // The single result screen opens with its save and email buttons hidden.
            i.putExtra("hideSaveButton", true);
            i.putExtra("hideEmailButton", true);
            i.putExtra("saveImages", mHasSavedImages);
            startActivity(i);

            overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
        }
    };

    /**
     * v must be the TextView button, whose label flips between Done and Edit. Reloading makes the
     * rows add or drop their delete buttons.
     */
    public void toggleEditMode(View v) {
        mIsEditing = ! mIsEditing;
        TextView tv = (TextView) v;
        tv.setText(mIsEditing ? R.string.label_done : R.string.label_edit);
        mAdapter.reloadData();
    }

    /**
     * Passes every measurement to SaveResultActivity in multiple mode. With none, it only shows a
     * toast.
     */
    public void saveResults(View v) {
        if (mMeasurements.size() == 0) {
            Toast.makeText(self, getString(R.string.msg_no_measurements_to_save), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent(this, SaveResultActivity.class);
        i.putExtra("measurementMode", "multiple");
        Parcelable[] parcels = new Parcelable[mMeasurements.size()];
        // toArray returns Object[]. Copying into a Parcelable[] gives the extra the type that the
        // receiver reads back with getParcelableArray.
        System.arraycopy(mMeasurements.toArray(), 0, parcels, 0, parcels.length);
        i.putExtra("measurements", parcels);
        i.putExtra("selectedParameters", mParameterKeys);
        i.putExtra("device_name", mDeviceName);
        startActivity(i);

        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Returns silently when there is nothing to summarise, unlike save and email, which show a
     * toast.
     */
    public void showStatistics(View v) {
        if (mMeasurements.size() == 0) return;

        Intent i = new Intent(this, StatisticsActivity.class);
        i.putExtra("selectedParameters", mParameterKeys);
        Parcelable[] parcels = new Parcelable[mMeasurements.size()];
        System.arraycopy(mMeasurements.toArray(), 0, parcels, 0, parcels.length);
        i.putExtra("measurements", parcels);

        startActivity(i);

        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Starts one measurement on the current meter and shows a progress dialog. The result is
     * appended to the list in onComplete.
     */
    public void takeMeasurement(View v) {
        mErrorList.clear();

        SpectrumMeter meter = S.meterManager.currentMeter();
        if (meter == null) {
            Toast.makeText(this, getString(R.string.error_dongle_not_connected), Toast.LENGTH_LONG).show();
            return;
        }

        // The stored integration time is only used when auto integration time is off. Otherwise 0
        // is passed.
        int integrationTime = S.pref.getInt("PREF_INTEGRATION_TIME", 0);
        if (S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true)) {
            integrationTime = 0;
        }

        String msg = getString(R.string.message_measuring);
        final ProgressDialog hud;
        hud = ProgressDialog.show(this, null, msg);

        // The flicker flag is true when the printed key list contains "flicker" anywhere, so any
        // key with that substring turns it on.
        meter.takeMeasurement(mHandler,
        		            integrationTime,
        		            S.pref.getBoolean("PREF_SLOW_MODE", false),
        		            S.pref.getBoolean("PREF_HAS_TEMP_HUM", false),
        		            (mParameterKeys.toString().contains("flicker")),
        		            new SpectrumMeter.CompletionHandler<Measurement>() {
            // Records this result's code, then shows a message for every code in mErrorList that
            // is not None, including codes that onError added earlier during this measurement.
            public void onComplete(Measurement m,
            		SpectrumMeter.ErrCode error) {
            	mErrorList.add(error.toString());
                hud.dismiss();
                // show error message
                for(String strErrorCode:mErrorList)
	            {
                	if(!strErrorCode.equals(SpectrumMeter.ErrCode.None.toString()))
                	{
                		showMessage(self, strErrorCode);
                	}
	            }

            	// The measurement is appended whatever error code came with it. An error that
            	// brings none (the meter lost, for one) adds nothing.
            	if (m == null) return;
            	mMeasurements.add(m);
                mResultCountTextView.setText("" + mMeasurements.size());
                
                // flicker frequency message
                if (mParameterKeys.contains("flickerFrequency")) {
                	// Only checked when the flicker frequency parameter was selected.
                	CheckFlickerFrequencyValue(m);
                }
                
                mAdapter.reloadData();
            }
            // Only records the code. It is shown by the next onComplete call.
            public void onError(SpectrumMeter.ErrCode error) {
            	mErrorList.add(error.toString());
            }
        });
    }

    /**
     * Warns when the flicker frequency is strictly below 5. A value of exactly 5 raises no
     * warning. The OK button only closes the dialog.
     */
    private void CheckFlickerFrequencyValue(Measurement mMeasurement){
    	AlertDialog.Builder builder;
    	if (mMeasurement.getValueForKey("flickerFrequency") < 5){
    		builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.label_warning);
    		builder.setMessage(R.string.message_flicker_less_5hz);
    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		builder.show();
    	}
    }
    
    /**
     * Plays the reverse of the slide-in used when opening this screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }
    
    /**
     * Builds the email in the background, then opens a chooser. The attachments are collected in
     * this order: the AST file, the product image, the TM-30 plot, the CIE 1931 chart, the CIE
     * 1976 chart and the raw data file. Any of these can be skipped on its condition.
     */
    public void email(View v) throws IOException {
    	
        if (mMeasurements.size() == 0) {
            Toast.makeText(self, getString(R.string.msg_no_measurement_to_mail), Toast.LENGTH_SHORT).show();
            return;
        }
        
        final ProgressDialog hud = ProgressDialog.show(this, null, getString(R.string.message_preparing_images));
        
        AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
        	private Intent mEmailIntent;
            @Override
            protected Void doInBackground(Void... params) {
                mEmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                mEmailIntent.setType("application/octet-stream");
                // The last measurement's trial supplies the subject, the storage folder and the
                // raw data file.
                Measurement m = mMeasurements.get(mMeasurements.size() - 1);
                int count = mMeasurements.size();
                
                
                // quick install command for the email body
                String msg = getString(R.string.message_install_sgm) + "<br/><br/>";
                msg += String.format(getString(R.string.fmt_email_result_at_time), count, m.getTimestamp()) + "<br/>";
                msg += getString(R.string.label_product_name) + ": " + mProduct + "<br/>";
                msg += getString(R.string.label_manufacturer) + ": " + mManufacturer + "<br/>";
                msg += getString(R.string.label_agent) + ": " + mUser + "<br/>";
                msg += getString(R.string.label_note) + ": " + "<br/>";
                msg += mNotes;
                msg += "<br/><br/>";
                
                String[] keys = S.getEmailParameters();
                
                // Unlike share, composite keys are not split here, so a row appears only for
                // selected keys that are themselves in the email parameter list.
                for (String key: mParameterKeys) {
                    for (String t : keys) {
                        if (t.equals(key)) {
                        	
                        	float max = -10000;
                            float min = Float.MAX_VALUE;
                            float sum = 0;
                        	for (Measurement m2 : mMeasurements) {
                                float v = m2.getValueForKey(key);
                                sum += v;
                                if (v > max) max = v;
                                if (v < min) min = v;
                            }
                            String maxLabel = S.formattedValueForKey(self, key, max);
                            String minLabel = S.formattedValueForKey(self, key, min);
                            String avgLabel = S.formattedValueForKey(self, key, sum / count);
                            msg += String.format("<b>%s</b> : MAX - %s, AVG - %s, MIN - %s<br/>",
                                    S.localizedNameForParam(self, key), maxLabel, avgLabel, minLabel);
                        }
                    }
                }
                
                // The body is sent as styled text parsed from the HTML string.
                mEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
                final ArrayList<Uri> uris = new ArrayList<Uri>();
                
        		int sz = S.pref.getInt("PREF_SAVE_IMAGE_SIZE",
        				SaveImageSettingActivity.SaveImageSize.Small.getValue());
        		int size;
        		float imgSizeFactor = (float) sz / 100;
        		// For example, sz = 50 gives a 600×600 chart image.
        		size = (int) (1200 * imgSizeFactor);
                Bitmap bmp;
                int index = 1;
                String imagePath;
                
                Uri uri;
                Trial trial = m.getTrial();
                mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, trial.getUniqueFileName());
                
                // folder used to pack the ast file
                File file  = new File(trial.getStorageMetaPath());
                
                imagePath = trial == null ? null : trial.getImagePath();
                //Add product image into ast
                if(imagePath != null && imagePath.length() > 0) {
					Bitmap temp = UtilImageProcess.getBitmapAspectFill(self, imagePath, 100);
					UtilImageProcess.getAttachFile(file + "/" + "product" + ".png", temp);
				}
                
                // Any exception in this block is swallowed. The AST URI is then not added, and the
                // remaining attachments are still collected.
                try{
                	PackageInfo pinfo = null;
                	pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                	
                	//Upgrade old file
                	trial.upgradeOldFile(pinfo.versionName, Build.VERSION.RELEASE, "");
                	
                	List<Trial> tiralList = new ArrayList<Trial>();
                	tiralList.add(trial);
                	
                	UtilImageProcess.cleanTempImage(tiralList);
                	
                	ASTFileManager astManager = new ASTFileManager();
                	astManager.cleanCacheFile(trial.getStorageMetaPath());
                	astManager.buildASTHeader("multiple", "SGM", pinfo.versionName, trial.getStorageMetaPath());
                	//Build AST files
                	uri = Util.GetUri(self, astManager.buildAST(trial.getStorageMetaPath()));
                	uris.add(uri);
                
                }catch(Exception e){

                }
                
                // Writes to the same product.png path as above, now at the configured scale. The
                // attached file is this rescaled one.
                if(imagePath != null && imagePath.length() > 0) {
                	// product image scaled to the configured image size
                	bmp = UtilImageProcess.getBitmapAspectFill(self, imagePath, imgSizeFactor);
					uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "product" + ".png", bmp));
					uris.add(uri);
				}
                                
                // TM-30-15 plot
                if (mShouldSaveImages) {
                    bmp = TM30Plot;
                    uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "image-"+ "" + index + ".png", bmp));
                    uris.add(uri);
                }
                index++;

                if (mShouldSaveImages) {
                	try {
                		InputStream is = getAssets().open("bkg_cie1931.png");
                		// The chart background comes from an app asset. An IOException only drops
                		// this chart.
                		CIE1931Chart chart = new CIE1931Chart(size, size, new DataSource1931(), BitmapFactory.decodeStream(is));
                        // The CCT shown on the chart is taken from the first measurement.
                        chart.dataCCT = mMeasurements.get(0).getTemperature();
                		bmp = chart.draw();
                		uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "image-" + index + ".png", bmp));
                		uris.add(uri);
                	} catch (IOException e) {}
                }
                index++;

                if (mShouldSaveImages) {
                	try {
                		InputStream is = getAssets().open("bkg_cie1976.png");
                		CIE1976Chart chart = new CIE1976Chart(size, size, new DataSource1976(), BitmapFactory.decodeStream(is));
                        chart.dataCCT = mMeasurements.get(0).getTemperature();
                		bmp = chart.draw();
                		uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "image-"+ "" + index + ".png", bmp));
                		uris.add(uri);
                	} catch (IOException e) {}
                }
                index++;

                // The raw data file is always attached, whatever the image setting.
                uri = Util.GetUri(self, trial.getRawDataFile());
                uris.add(uri);

                mEmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                hud.dismiss();
                // Runs on the UI thread after the background work, so the progress dialog is
                // closed before the chooser opens.
                startActivity(Intent.createChooser(mEmailIntent, "Send:"));
                
                // A warning dialog appears only when S.increaseEmailTimes() returns true.
                if (S.increaseEmailTimes()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MultipleResultsActivity.this);
                    builder.setTitle(R.string.label_warning);
                    builder.setMessage(R.string.message_ast_has_opend);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        };
        
        t.execute();
    }

    /**
     * The stored data is deleted in the background. The item leaves the list, which the adapter
     * reads on the UI thread, in onPostExecute, where the count and the list refresh.
     */
    private synchronized void deleteMeasurement(final Measurement m) {
        String message = getString(R.string.message_deleting);
        final ProgressDialog hud;
        hud = ProgressDialog.show(this, null, message);

        AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Deleting the stored data runs off the UI thread.
                m.deleteCascade();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The item is removed by object, not by position, so the row that was tapped is
                // the one removed even if the list changed meanwhile.
                mMeasurements.remove(m);
                mResultCountTextView.setText("" + mMeasurements.size());
                mAdapter.reloadData();
                hud.dismiss();
                super.onPostExecute(result);
            }
        };
        t.execute();
    }
    
    @SuppressLint("SimpleDateFormat")
	private class DataSource extends BaseTableViewDataSource {

		@Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            return mMeasurements.size();
        }

        @Override
        public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition pos, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View vi = adapter.standardCellViewForPosition(pos);
            TextView titleTextView = (TextView) vi.findViewById(R.id.cell_title_textview);

            // Builds the English ordinal suffix. For example, 21 gives "st", 11 gives "th"
            // (because d = 11), 112 gives "th" (because d = 12) and 103 gives "rd".
            int ordial = pos.row + 1;

            String suffix = "th";
            
            int d = ordial % 100;
            int c = ordial % 10;
            if (c == 1 && d != 11) suffix = "st";
            if (c == 2 && d != 12) suffix = "nd";
            if (c == 3 && d != 13) suffix = "rd";
            
            final Measurement m = mMeasurements.get(pos.row);
            
            // A new formatter is created for each cell, using the default locale and a 24-hour
            // time.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

            titleTextView.setText(getString(R.string.fmt_ordial_result_at_time, ordial, suffix, df.format(m.getTimestamp())));

            // The delete button is only set up in edit mode. Otherwise the cell keeps whatever the
            // standard cell view gives it.
            if (mIsEditing) {
                TextView tv = (TextView) vi.findViewById(R.id.cell_edit_button);
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The measurement captured for this cell is deleted, not a position looked
                        // up later.
                        deleteMeasurement(m);
                    }
                });
            }
            return vi;
        }

    }
    
    @SuppressLint("DefaultLocale")
	private class DataSource1976 extends TwoDimentionalChartDataSource {
        @Override
        public int numberOfSpecialGroups(Chart chart) {
            return 2;
        }

        @Override
        public ArrayList<Integer> indexesForSpecialGroup(Chart chart, int group) {
            ArrayList<Integer> result = new ArrayList<Integer>();
            // Group 0 lists the values 1 to size − 1, and any other group gets an empty list. With
            // 3 measurements, group 0 is [1, 2].
            if (group != 1) {
                for (int i = 0; i < mMeasurements.size(); i++) {
                    if (i != 0) result.add(i);
                }
            }
            return result;
        }

        @Override
        public int numberOfDataPoints(Chart chart) {
            return mMeasurements.size() * 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            Measurement m = mMeasurements.get(index / 2);
            return index % 2 == 0 ? m.getU() : m.getV();
        }
    }

    @SuppressLint("DefaultLocale")
	private class DataSource1931 extends TwoDimentionalChartDataSource {
        @Override
        public int numberOfSpecialGroups(Chart chart) {
            return 2;
        }

        @Override
        public ArrayList<Integer> indexesForSpecialGroup(Chart chart, int group) {
            ArrayList<Integer> result = new ArrayList<Integer>();
            // Group 1 holds only the value 1, and group 0 lists 1 to size − 1. With 3
            // measurements, group 0 is [1, 2] and group 1 is [1].
            if (group == 1) {
                result.add(group);
            } else {
                for (int i = 0; i < mMeasurements.size(); i++) {
                    if (i != 0) result.add(i);
                }
            }
            return result;
        }

        @Override
        public int numberOfDataPoints(Chart chart) {
            return mMeasurements.size() * 2;
        }

        @Override
        public double valueAtIndex(Chart chart, int index) {
            Measurement m = mMeasurements.get(index / 2);
            return index % 2 == 0 ? m.getX() : m.getY();
        }
    }
    
    /**
     * Collects the attachments for the target chosen in share() into the shared uris list.
     * onPostExecute then either starts a mail app directly or hands the files and the target
     * Intent to ImageGridActivity.
     */
    class ShareAsyncTask extends AsyncTask<Void, Void, Void> {
    	
    	private Intent targetIntent = null; 
    	
    	public ShareAsyncTask(Intent intent) {
    		super();
    		this.targetIntent = intent;
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {

            // The last measurement supplies the trial, timestamp and folder, as in email().
            Measurement m = mMeasurements.get(mMeasurements.size() - 1);
            int count = mMeasurements.size();
            PackageInfo pinfo = null;
            Bitmap bmp;
            int index = 1;
            String imagePath;
            try
            {
        	pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (Exception ex) {
            	  Log.d(TAG, ex.getLocalizedMessage());
            }
            
            Uri uri;
            Trial trial = m.getTrial();
            
            //Upgrade old file
        	trial.upgradeOldFile(pinfo.versionName, Build.VERSION.RELEASE, "");
            
    		int sz = S.pref.getInt("PREF_SAVE_IMAGE_SIZE",
    				SaveImageSettingActivity.SaveImageSize.Small.getValue());
    		int size;
    		float imgSizeFactor = (float) sz / 100;
    		size = (int) (1200 * imgSizeFactor);
            
            File file  = new File(trial.getStorageMetaPath());
            
            imagePath = trial == null ? null : trial.getImagePath();
            
            
            //Add product image into ast
            if(imagePath != null && imagePath.length() > 0) {
				bmp = UtilImageProcess.getBitmapAspectFill(self, imagePath, imgSizeFactor);
				uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "product" + ".png", bmp));
				uris.add(uri);
			}
            
            // Mail apps get the text body and AST files, others get the table image
			if (targetIntent.getComponent().getPackageName().contains("com.google.android.gm")
					|| targetIntent.getComponent().getPackageName().contains("com.android.email")) {
				targetIntent.putExtra(Intent.EXTRA_SUBJECT, trial.getUniqueFileName());
				targetIntent.setType("application/octet-stream");
				
				String msg = getString(R.string.message_install_sgm) + "<br/><br/>";
				msg += String.format(getString(R.string.fmt_email_result_at_time), count, m.getTimestamp())
						+ "<br/>";
				msg += getString(R.string.label_product_name) + ": " + mProduct + "<br/>";
				msg += getString(R.string.label_manufacturer) + ": " + mManufacturer + "<br/>";
				msg += getString(R.string.label_agent) + ": " + mUser + "<br/>";
				msg += getString(R.string.label_note) + ": " + "<br/>";
				msg += mNotes;
				msg += "<br/><br/>";

				String[] keys = S.getEmailParameters();
				
				// Only the TM-30 composite key is split here. The CIE keys are kept whole.
				ArrayList<String> parameter = new ArrayList<String>();
		        for (String key: mParameterKeys) {
			   		if(key.equals("TM-30-15 Rf/Rg")){
			   			parameter.add("TM-30-15 Rf");
			   			parameter.add("TM-30-15 Rg");
			   		}else{
			   			parameter.add(key);
			   		}
		        }
		        
		        for (String key: parameter) {
		            for (String t : keys) {
		                if (t.equals(key)) {
		                    float max = -10000;
		                    float min = Float.MAX_VALUE;
		                    float sum = 0;
		                    for (Measurement m2 : mMeasurements) {
		                        float v = m2.getValueForKey(key);
		                        sum += v;
		                        if (v > max) max = v;
		                        if (v < min) min = v;
		                    }
		                    String maxLabel = S.formattedValueForKey(self, key, max);
		                    String minLabel = S.formattedValueForKey(self, key, min);
		                    String avgLabel = S.formattedValueForKey(self, key, sum / count);
		                    msg += String.format("<b>%s</b> : MAX - %s, AVG - %s, MIN - %s<br/>",
		                            S.localizedNameForParam(self, key), maxLabel, avgLabel, minLabel);
		                }
		            }
		        }

				targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
				
				//Build AST
				List<Trial> tiralList = new ArrayList<Trial>();
				tiralList.add(trial);
				
				UtilImageProcess.cleanTempImage(tiralList);
				ASTFileManager astManager = new ASTFileManager();
                astManager.cleanCacheFile(trial.getStorageMetaPath());
                astManager.buildASTHeader("multiple", "SGM", pinfo.versionName, trial.getStorageMetaPath());
                uri = Util.GetUri(self, astManager.buildAST(trial.getStorageMetaPath()));
                uris.add(uri);
                
                //Add AST Raw data
                uri = Util.GetUri(self, trial.getRawDataFile());
				uris.add(uri);
				
			} else {
				// Other targets get the table image that was captured from the web view when the
				// item was clicked.
				Uri tableUri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "image-"+"" + "-data" + ".png", picToSave));
        		uris.add(tableUri);
			}
			
            // Add TM-30-15 plot image
			if (mShouldSaveImages && mParameterKeys.contains("TM-30-15 Rf/Rg")) {
				bmp = TM30Plot;
				uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "image-" + "" + index + ".png", bmp));
				uris.add(uri);
			}
            index++;
            
            // Add CIE Image1931
            if (mShouldSaveImages) {
            	try {
            		InputStream is = getAssets().open("bkg_cie1931.png");
            		CIE1931Chart chart = new CIE1931Chart(size, size, new DataSource1931(), BitmapFactory.decodeStream(is));
                    chart.dataCCT = mMeasurements.get(0).getTemperature();
            		bmp = chart.draw();
            		uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "image-" + index + ".png", bmp));
            		uris.add(uri);
            	} catch (IOException e) {}
            }
            index++;
            
            // Add CIE Image1976
            if (mShouldSaveImages) {
            	try {
            		InputStream is = getAssets().open("bkg_cie1976.png");
            		CIE1976Chart chart = new CIE1976Chart(size, size, new DataSource1976(), BitmapFactory.decodeStream(is));
                    chart.dataCCT = mMeasurements.get(0).getTemperature();
            		bmp = chart.draw();
            		uri = Util.GetUri(self, UtilImageProcess.getAttachFile(file + "/" + "image-"+ "" + index + ".png", bmp));
            		uris.add(uri);
            	} catch (IOException e) {}
            }
            index++;
			
    		return null;
    	}
    	
    	
    	
    	/**
    	 * Closes the progress dialog from share(). Mail targets receive the URIs and start
    	 * directly; all other targets go through ImageGridActivity, which receives the URIs and
    	 * the target Intent under "INTENT". Exceptions on that path are only logged.
    	 */
    	protected void onPostExecute(Void result) {
    		hud.dismiss();
    		if (targetIntent.getComponent().getPackageName().contains("com.google.android.gm") || 
					targetIntent.getComponent().getPackageName().contains("com.android.email")) {
				targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				startActivity(targetIntent);
			} else {
				try
	            {
	        	Intent imageGridViewIntent = new Intent(MultipleResultsActivity.this, ImageGridActivity.class);
	    		imageGridViewIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	    		imageGridViewIntent.putExtra("INTENT", targetIntent);	//share activity
	    		startActivity(imageGridViewIntent);
	            } catch (Exception ex) {
	            	  Log.d("devlog", "Exception: " + ex.getMessage());
	            }
			}
    	}
    }
    
    /**
     * Returns one Rf/Rg point per measurement, in list order. TM30Image builds the plot from this
     * list in onCreate. The whole list is logged on each pass of the loop.
     */
    public ArrayList<PointF> getTM30DataPlots () {
    	ArrayList<PointF> RfRgs = new ArrayList<PointF>();
    	for (Measurement measurement : mMeasurements) { 
    		TM30Data tm30Data = measurement.getTm30Data();
    		RfRgs.add(tm30Data.getRfgs());
    		Log.i(TAG, RfRgs.toString());
    	}
    	
    	return RfRgs;
    }
}
