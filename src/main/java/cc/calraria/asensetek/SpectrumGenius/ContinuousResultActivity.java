/*
 * Shows the results of a timed series of spectrum-meter samples as one swipeable chart page per
 * parameter, and lets the user save, email or share them. onCreate reads the settings and any
 * earlier measurements from the launching intent's extras. It splits combined parameter selections
 * into separate keys and builds one page dot per chart key. While the activity is resumed and not
 * in review mode, takeOneMeasurement runs a chain of samples that reschedules itself through
 * mHandler, adding each usable result to mMeasurements. The chart fragments, the DataSource charts
 * and the max/avg/min summaries all read that shared list. email runs its own background task to
 * build the attachments, while share fills the shared uris list through ShareAsyncTask and then
 * hands it to the chosen app.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cc.calraria.asensetek.SpectrumGenius.charts.Chart;
import cc.calraria.asensetek.SpectrumGenius.charts.LineChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChart;
import cc.calraria.asensetek.SpectrumGenius.charts.TwoDimentionalChartDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every sample taken or passed in lives in mMeasurements, which is only ever appended to or
 * cleared, so index 0 is always the oldest sample.
 */
public class ContinuousResultActivity extends BaseActivity {
	private FrameLayout mFrameLayout;
	/**
	 * Index into mFragmentKeys of the page now shown; only showFragmentAtIndex changes it, and
	 * only after a bounds check.
	 */
	private int mSelectedFrame = 0;
	private LinearLayout mDotsLayout;
	private ContinuousChartFragment mActiveFragment;
	private ArrayList<Measurement> mMeasurements = new ArrayList<Measurement>();
	/**
	 * Number of samples the chain aims for; takeOneMeasurement stops scheduling once mMeasurements
	 * reaches it. The extra defaults to 2.
	 */
	private int mTotalTimes;
	/**
	 * Passed to mHandler.postDelayed after each completed sample, so it is the pause before the
	 * next request; the extra defaults to 6.
	 */
	private int mMeasureDelay; // in ms
	/**
	 * One chart page per entry; a combined selection such as CIE1931 adds two entries, so this can
	 * be longer than the selection list. Its size also sets how many page dots are built.
	 */
	private ArrayList<String> mFragmentKeys = new ArrayList<String>();
	/**
	 * Keys expanded the same way as the pages; they choose the summary rows and the attached
	 * charts, and decide whether flicker is requested from the meter.
	 */
	private ArrayList<String> mParameterKeys;
	/**
	 * True when reviewing results that were already taken: onResume does not start sampling, and
	 * the save and retake buttons give way to email and share.
	 */
	private boolean mHideSaveButton;
	private int measurementDataIndex;// A variable to keep current measure data
										// index
	private int seekBarPosition; // A variable to keep current seek bar
									// position
	private String mNotes = "", mUser = "", mManufacturer = "";
	/**
	 * Set on pause and before saving; both takeOneMeasurement and its completion callback check
	 * it, so a pending sample is discarded and the chain ends.
	 */
	private boolean mShouldStop = false;
	private boolean mSampling = false; // a chain of samples is under way
	private String mProduct = "";
	private boolean mHasSavedImages = true;
	/**
	 * Read from preferences rather than from the intent; controls whether email and share attach
	 * one chart image per parameter.
	 */
	private boolean mShouldSaveImages = true;
	static final String TAG = "ContinuousResult";
	private static Context mContext;
	/**
	 * Environment values from the extras (getFloat gives 0 when a key is absent); they are folded
	 * into mNotes by Util.combineNotes.
	 */
	private float mTemperature, mHumidity, mDistance, mLampWarmingTime;
	private boolean mWithBackgroundLight;
	private String mDeviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continuous_result);
		setupBackButton();
		setupTitle(getString(R.string.title_activity_continuous_result));
		setupHomeButton();

		mContext = getBaseContext();
		Intent parentIntent = getIntent();
		// Every setting below comes from this bundle, so the launching intent must carry extras.
		Bundle data = parentIntent.getExtras();

		mParameterKeys = new ArrayList<String>();
		mHideSaveButton = data.getBoolean("hideSaveButton", false);
		mMeasureDelay = data.getInt("measureDelay", 6);
		mTotalTimes = data.getInt("totalTimes", 2);
		mNotes = data.getString("notes", "");
		mUser = data.getString("user", "");
		mManufacturer = data.getString("manufacturer", "");
		mProduct = data.getString("product", "");
		mHasSavedImages = data.getBoolean("saveImages", true);
		mDeviceName = data.getString("device_name", "");
		mShouldSaveImages = S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true);
		// Environment parameters
		mTemperature = data.getFloat("temperature");
		mHumidity = data.getFloat("humidity");
		mDistance = data.getFloat("distance");
		mLampWarmingTime = data.getFloat("lamp_warming_time");
		mWithBackgroundLight = data.getBoolean("with_background_light", false);
		// The notes are rebuilt so that each summary that prints mNotes also carries the
		// environment values.
		mNotes = Util.combineNotes(this, mNotes, mTemperature, mHumidity,
				mDistance, mLampWarmingTime, mWithBackgroundLight);
		Log.i(TAG, "mNotes: " + mNotes);
		// Measurements handed in, for example when reviewing a saved result, are copied into the
		// list in order; if the array is absent the list stays empty.
		Parcelable[] received = data.getParcelableArray("measurements");
		// This list must be non-null, because AddParameter and AddFragment iterate over it right
		// away.
		originalParaSelect = data.getStringArrayList("selectedParameters");
		if (received != null) {
			for (Parcelable p : received) {
				mMeasurements.add((Measurement) p);
			}
		}

		// Both key lists must exist before the dot loop and the first showFragmentAtIndex, since
		// both index into mFragmentKeys.
		AddParameter();
		AddFragment();

		mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		mDotsLayout = (LinearLayout) findViewById(R.id.page_dots_layout);
		// A swipe right goes to the previous page and a swipe left to the next;
		// showFragmentAtIndex ignores indices out of range, so swiping past either end does
		// nothing.
		mFrameLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeRight() {
				showFragmentAtIndex(mSelectedFrame - 1);
			}

			public void onSwipeLeft() {
				showFragmentAtIndex(mSelectedFrame + 1);
			}
		});

		// Builds one 10 by 10 pixel gray dot with 5 pixel margins per chart key;
		// showFragmentAtIndex later dims every dot except the selected one.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
		params.setMargins(5, 5, 5, 5);
		for (int i = 0; i < mFragmentKeys.size(); i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.gray_dot);
			mDotsLayout.addView(img, params);
		}
		// mSelectedFrame is still 0 here, so the first key's chart is shown; with no keys nothing
		// is added.
		showFragmentAtIndex(mSelectedFrame);

		if (mHideSaveButton) {

			findViewById(R.id.btn_save).setVisibility(View.GONE);
			findViewById(R.id.btn_retake).setVisibility(View.GONE);
			findViewById(R.id.btn_email).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
		}
		// The web view is kept invisible: share loads the HTML result table into it, and the item
		// click later captures it as an image.
		webView = (ATWebView) findViewById(R.id.table_web_view);
		webView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Expands each selection into summary keys: "TM-30-15 Rf/Rg" becomes Rf and Rg, CIE1931
	 * becomes x and y, CIE1976 becomes u and v, and anything else passes through. For example,
	 * ["CCT", "CIE1931"] gives ["CCT", "CIE1931x", "CIE1931y"]; duplicates are kept.
	 */
	private void AddParameter() {

		for (String str : originalParaSelect) {
			if (str.equals("TM-30-15 Rf/Rg")) {
				mParameterKeys.add("TM-30-15 Rf");
				mParameterKeys.add("TM-30-15 Rg");
			} else if (str.equals("CIE1931")) {
				mParameterKeys.add("CIE1931x");
				mParameterKeys.add("CIE1931y");
			} else if (str.equals("CIE1976")) {
				mParameterKeys.add("CIE1976u");
				mParameterKeys.add("CIE1976v");
			} else {
				mParameterKeys.add(str);
			}
		}

	}

	/**
	 * Makes the same expansion as AddParameter into the page keys. The branches are tested in a
	 * different order, but each selection maps to the same keys, so both lists match in length and
	 * order.
	 */
	private void AddFragment() {
		for (String str : originalParaSelect) {
			if (str.equals("CIE1931")) {
				mFragmentKeys.add("CIE1931x");
				mFragmentKeys.add("CIE1931y");
			} else if (str.equals("CIE1976")) {
				mFragmentKeys.add("CIE1976u");
				mFragmentKeys.add("CIE1976v");
			} else if (str.equals("TM-30-15 Rf/Rg")) {
				mFragmentKeys.add("TM-30-15 Rf");
				mFragmentKeys.add("TM-30-15 Rg");
			} else {
				mFragmentKeys.add(str);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After this, the next callback or scheduled call sees the flag and the chain of samples
		// ends.
		mShouldStop = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the stop flag and, outside review mode, asks for the next sample, which returns
		// at once if the list is already full or no meter is connected.
		mShouldStop = false;
		if (!mHideSaveButton) {

			takeOneMeasurement();
		}
	}

	/**
	 * Builds an HTML table of max, avg and min for each selected key that is also an email
	 * parameter, and loads it into the hidden web view. It then shows a dialog of matching apps;
	 * picking one captures the web view and starts ShareAsyncTask. The last element of
	 * mMeasurements is read, so at least one sample must exist.
	 */
	public void share(View sender) throws IOException {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("image/*");
		Measurement lastMeasurement = mMeasurements
				.get(mMeasurements.size() - 1);
		int sampleCount = mMeasurements.size();
		String mailBody = "";

		webView.setDrawingCacheEnabled(true);
		// Inline CSS gives white text on a black page, which is how the captured image will look.
		mailBody += "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style type=\"text/css\">\np {color: white; border-color: #ff0000 #0000ff;}\nbody {background-color: black; }table {color: white;}td {text-align:center; vertical-align:middle;}</style></head><body><p><br/><br/>";
		mailBody += String.format(getString(R.string.fmt_email_result_at_time),
				sampleCount, lastMeasurement.getTimestamp()) + "<br/>";

		mailBody += getString(R.string.label_product_name) + ": " + mProduct
				+ "<br/>";
		mailBody += getString(R.string.label_manufacturer) + ": "
				+ mManufacturer + "<br/>";
		mailBody += getString(R.string.label_agent) + ": " + mUser + "<br/>";
		mailBody += getString(R.string.label_note) + ": <br/>";
		mailBody += mNotes;
		mailBody += "<br/><br/>";

		// calculate data
		mailBody += "<table border='1'>";
		mailBody += "<tr><th>"
				+ getResources().getString(R.string.label_parameter)
				+ "</th><th>"
				+ getResources().getString(R.string.label_max)
				+ "</th><th>"
				+ getResources().getString(R.string.label_avg)
				+ "</th><th>"
				+ getResources().getString(R.string.label_min) + "</th></tr>";
		String[] parameters = S.getEmailParameters();

		// The outer loop over the selected keys sets the row order; the inner match drops any key
		// that S.getEmailParameters does not list. For example, with values 500 and 520 a row
		// shows max 520, min 500 and avg 510.
		for (String key : mParameterKeys) {
			for (String param : parameters) {
				if (param.equals(key)) {
					float max = -10000;
					float min = Float.MAX_VALUE;
					float sum = 0.0f;

					for (Measurement measurement : mMeasurements) {
						float value = measurement.getValueForKey(key);
						sum += value;

						if (value > max)
							max = value;

						if (value < min)
							min = value;
					}

					String maxStr = S
							.formattedValueForKey(self, key, max);
					String minStr = S
							.formattedValueForKey(self, key, min);
					String avgStr = S
							.formattedValueForKey(self, key,
									sum / sampleCount);
					String line = String
							.format("<tr><td><b>%s</b></td><td>%s</td><td>%s</td><td>%s</td></tr>",
									S.localizedNameForParam(
											self, key), maxStr, avgStr,
									minStr);
					mailBody += line;
				}
			}
		}

		mailBody += "</table></p></body></html>";
		webView.loadDataWithBaseURL(null, mailBody, "text/html", "utf-8", null);

		// The app picker uses the about_dialog layout, centred with a transparent background and
		// no title; a tap outside closes it.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(wmlp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(R.layout.about_dialog);

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				emailIntent, 0);
		List<ResolveInfo> emailList = new ArrayList<ResolveInfo>();

		for (ResolveInfo info : list) {
			String name = (info.activityInfo).name.toString();
			if (name.contains("com.facebook")
					|| name.contains("jp.naver.line")
					|| name.contains("com.twitter")
					|| name.contains("com.whatsapp")
					|| name.contains("com.tencent") || name.contains("email")
					|| name.contains("message") || name.contains("Message")
					|| name.contains("email")
					|| name.contains("ComposeActivityGmail")
					|| name.contains("com.sonyericsson.conversations.ui.ShareMediaActivity")) {
				emailList.add(info);
			}
		}
		// uris is shared with ShareAsyncTask, which appends to it; clearing it here keeps files
		// from an earlier share out of this one.
		uris.clear();
		ListView shareList = (ListView) dialog.findViewById(R.id.listView1);
		adapter = new AppAdapter(this, getPackageManager(), emailList);
		shareList.setAdapter(adapter);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The table image is taken when the user clicks; for apps that are not mail apps,
				// ShareAsyncTask writes this bitmap out as the attachment.
				picToSave = webView.getContentImage();

				ActivityInfo activity = adapter.getItem(position).activityInfo;
				ComponentName namel = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				Intent shareToItenet;
				// Apps in the Twitter package get a single ACTION_SEND; all others get
				// ACTION_SEND_MULTIPLE with the uris list as the stream extra.
				if (activity.packageName.contains("com.twitter")) {
					shareToItenet = new Intent(Intent.ACTION_SEND);
				} else {
					shareToItenet = new Intent(Intent.ACTION_SEND_MULTIPLE);
					shareToItenet
							.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
									uris);
				}
				shareToItenet.setType("image/*");

				shareToItenet.setComponent(namel);

				// Stored in the hud field so that ShareAsyncTask.onPostExecute can dismiss it.
				hud = ProgressDialog.show(ContinuousResultActivity.this, null,
						getString(R.string.message_preparing_images));
				new ShareAsyncTask(shareToItenet).execute();

				dialog.dismiss();

			}

		});

		dialog.show();

	}

	/**
	 * Does nothing but show a toast when there are no samples. Otherwise, while a progress dialog
	 * shows, a background task builds the HTML summary and the attachments, and onPostExecute
	 * opens a chooser.
	 */
	public void email(View sender) throws IOException {
		int sampleCount = mMeasurements.size();
		if (sampleCount == 0) {
			Toast.makeText(self, getString(R.string.msg_no_measurement_to_mail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// This local final hud, and not the field of the same name, is the one that onPostExecute
		// dismisses.
		final ProgressDialog hud = ProgressDialog.show(ContinuousResultActivity.this,
				null, getString(R.string.message_preparing_images));

		new AsyncTask<Void, Void, Void>() {

			private Intent mEmailIntent;

			@Override
			protected Void doInBackground(Void... params) {
				mEmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				mEmailIntent.setType("application/octet-stream");
				Measurement lastMeasurement = mMeasurements
						.get(mMeasurements.size() - 1);
				int sampleCount = mMeasurements.size();
				String mailBody = "";
				mailBody += getString(R.string.message_install_sgm)
						+ "<br/><br/>";
				mailBody += String
						.format(getString(R.string.fmt_email_result_at_time),
								sampleCount, lastMeasurement.getTimestamp()) + "<br/>";
				mailBody += getString(R.string.label_product_name) + ": "
						+ mProduct + "<br/>";
				mailBody += getString(R.string.label_manufacturer) + ": "
						+ mManufacturer + "<br/>";
				mailBody += getString(R.string.label_agent) + ": " + mUser
						+ "<br/>";
				mailBody += getString(R.string.label_note) + ": <br/>";
				mailBody += mNotes;
				mailBody += "<br/><br/>";

				// calculate data
				String[] parameters = S
						.getEmailParameters();
				// Unlike share, this walks every email parameter, not only the selected ones. Max
				// starts at -10000 and min at the largest float. For values 2, 4 and 9, max is 9, min
				// is 2 and avg is 15 / 3 = 5.
				for (int index = 0; index < parameters.length; index++) {
					float max = -10000;
					float min = Float.MAX_VALUE;
					float sum = 0.0f;

					for (Measurement measurement : mMeasurements) {
						float value = measurement
								.getValueForKey(parameters[index]);
						sum += value;

						if (value > max)
							max = value;

						if (value < min)
							min = value;
					}

					String maxStr = S
							.formattedValueForKey(self, parameters[index],
									max);
					String minStr = S
							.formattedValueForKey(self, parameters[index],
									min);
					String avgStr = S
							.formattedValueForKey(self, parameters[index],
									sum / sampleCount);
					String line = String
							.format("<b>%s</b> : MAX - %s, AVG - %s, MIN - %s<br/>",
									S.localizedNameForParam(
											self, parameters[index]),
									maxStr, avgStr, minStr);
					mailBody += line;
				}
				// Html.fromHtml turns the tags into styled text, so EXTRA_TEXT carries formatted
				// text rather than raw markup.
				mEmailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(mailBody));

				// ====Attach File
				ArrayList<Uri> arrayUri = new ArrayList<Uri>();

				// The stored size is a percentage, so a stored 50 gives a scale of 0.5; the
				// default is the value of SaveImageSize.Small.
				float scale = S.pref.getInt(
						"PREF_SAVE_IMAGE_SIZE",
						SaveImageSettingActivity.SaveImageSize.Small
								.getValue()) / 100.f;

				// The last sample's trial supplies the subject and every storage path used below.
				Trial trial = lastMeasurement.getTrial();
				mEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
						trial.getUniqueFileName());

				PackageInfo app_info = null;
				// Any exception here is logged and only the AST attachment is skipped; the product
				// image, charts and raw data are still added.
				try {
					app_info = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					trial.upgradeOldFile(app_info.versionName,
							android.os.Build.VERSION.RELEASE, "");

					List<Trial> trialList = new ArrayList<Trial>();
					trialList.add(trial);
					UtilImageProcess.cleanTempImage(trialList);

					ASTFileManager astFileManager = new ASTFileManager();
					astFileManager.cleanCacheFile(trial.getStorageMetaPath());
					astFileManager.buildASTHeader("continuous",
							"SGM", app_info.versionName,
							trial.getStorageMetaPath());
					File AST = astFileManager.buildAST(trial
							.getStorageMetaPath());
					arrayUri.add(GetUri(AST));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}

				// All generated attachment files are written under the trial's meta path.
				File cacheDir = new File(trial.getStorageMetaPath());
				String imPath = trial == null ? null : trial.getImagePath();

				// A product image is attached only when the trial has a non-empty image path; it
				// is scaled by the preference value.
				if (imPath != null && imPath.length() > 0) {
					Bitmap picBitmap = UtilImageProcess.getBitmapAspectFill(self,
							imPath, scale);
					File attacehdImagePath = UtilImageProcess.getAttachFile(
							cacheDir + "/" + "product" + ".png", picBitmap);
					arrayUri.add(GetUri(attacehdImagePath));
				}
				// save images
				if (mShouldSaveImages) {
					for (int index = 0; index < parameters.length; index++) {
						String param = parameters[index];
						double maxY = S.maxRangeYForParam(param);
						double minY = S.minRangeYForParam(param);
						int decimal = S.decimalsForParam(param);

						// When a default filter id above 0 is set, the active filter parameter
						// with the same name supplies the max and min for the chart; otherwise
						// both stay null. If several match, the last one wins.
						long filterId = S.pref.getLong(
								"PREF_DEFAULT_FILTER_ID", 0L);
						Float max = null, min = null;
						if (filterId > 0L) {
							Filter filter = S.daoSession.getFilterDao()
									.load(filterId);
							List<Parameter> parameterList = filter
									.getParameterList();
							for (Parameter param1 : parameterList) {
								if (param1.getActive()
										&& param1.getName().equals(param)) {
									max = param1.getMax();
									min = param1.getMin();
								}
							}
						}

						// A 2000 by 1000 chart whose DataSource reads mMeasurements. Only
						// Illuminance and Foot Candle auto-adjust their Y maximum; other
						// parameters use the fixed range from S.
						LineChart chart = new LineChart(2000, 1000,
								new DataSource(param), getString(R.string.label_max),
								getString(R.string.label_avg), getString(R.string.label_min), max, min);
						chart.mFill = true;
						chart.numberOfDecimals = decimal;
						chart.shouldAutoAdjustMaxY = param.equals("Illuminance")
								|| param.equals("Foot Candle") ? true : false;
						chart.maxYValue = maxY;
						chart.minYValue = minY;
						chart.indicatorLineIndex = 0;
						chart.title = S.localizedNameForParam(
								self, param);
						chart.reloadData();
						final Bitmap bitmp = chart.draw();
						File attacehd = UtilImageProcess.getAttachFile(
								cacheDir + "/" + "image-" + index + ".png", bitmp);
						arrayUri.add(GetUri(attacehd));
					}
				}

				// The raw data file is always added as the last attachment.
				File rawDataFile = trial.getRawDataFile();
				arrayUri.add(GetUri(rawDataFile));

				mEmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						arrayUri);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				hud.dismiss();

				startActivity(Intent.createChooser(mEmailIntent, "Send:"));

				// When increaseEmailTimes returns true, a warning is shown whose OK button only
				// closes it.
				boolean hasOpened = S.increaseEmailTimes();
				if (hasOpened) {

					AlertDialog.Builder alert1 = new AlertDialog.Builder(
							ContinuousResultActivity.this);
					alert1.setTitle(R.string.label_warning);
					alert1.setMessage(R.string.message_ast_has_opend);
					alert1.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					alert1.show();
				}
			}
		}.execute();
	}

	/**
	 * Empties the sample list and sets the stored data index and seek-bar position back to 0.
	 */
	public void retakeMeasurement(View sender) {
		// The chain ends itself when the list is full or the meter is lost. If it is still
		// running, calling takeOneMeasurement here would start a second chain of delayed calls
		// alongside the first.
		boolean shouldStart = !mSampling;
		mMeasurements.clear();
		measurementDataIndex = 0;
		seekBarPosition = 0;

		if (shouldStart) {
			takeOneMeasurement();
		}
	}

	/**
	 * Does nothing when there are no samples. Otherwise it stops the chain before leaving and
	 * passes the samples, the unexpanded selection and the device name to SaveResultActivity.
	 */
	public void saveResult(View sender) {
		if (mMeasurements.size() == 0)
			return;

		mShouldStop = true;
		Intent saveIntent = new Intent(this, SaveResultActivity.class);
		saveIntent.putExtra("measurementMode", "continuous");
		int count = mMeasurements.size();
		Parcelable[] p = new Parcelable[count];
		// toArray returns Object[], which cannot be passed as a Parcelable array, so the elements
		// are copied into a Parcelable[].
		System.arraycopy(mMeasurements.toArray(), 0, p, 0, count);
		saveIntent.putExtra("measurements", p);
		// put selected param to next activity
		saveIntent.putExtra("selectedParameters", originalParaSelect);
		saveIntent.putExtra("device_name", mDeviceName);
		startActivity(saveIntent);
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
	}

	/**
	 * On Android N and later, this gives a FileProvider content URI under the package-name
	 * authority, and the file must lie in a path that provider serves. Older versions get a plain
	 * file URI.
	 */
	private Uri GetUri(File file) {
		Uri attachUri;
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			attachUri = FileProvider.getUriForFile(
					ContinuousResultActivity.this,
					"cc.calraria.asensetek.SpectrumGenius", file);
		} else {
			attachUri = Uri.fromFile(file);
		}
		return attachUri;
	}

	public void showPreviousPage(View sender) {
		showFragmentAtIndex(mSelectedFrame - 1);
	}

	public void showNextPage(View sender) {
		showFragmentAtIndex(mSelectedFrame + 1);
	}

	/**
	 * Synchronized, since it is called from both onResume and the handler. mSampling is cleared
	 * first and set again only when a request is really sent, so it is false whenever the list is
	 * full, the chain is stopped or no connected meter exists.
	 */
	private synchronized void takeOneMeasurement() {

		mSampling = false;
		if (mMeasurements.size() >= mTotalTimes || mShouldStop)
			return;

		SpectrumMeter meter = S.meterManager.currentMeter();
		if (meter == null || !meter.isConnected())
			return;
		mSampling = true;

		// The preset integration time is used only when auto integration is off; auto is the
		// default, and then 0 is sent.
		int presetIntegrationTime = S.pref.getInt(
				"PREF_INTEGRATION_TIME", 0);
		if (S.pref.getBoolean(
				"PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true))
			presetIntegrationTime = 0;

		// Flicker is requested when the string form of mParameterKeys contains "flicker", a
		// case-sensitive substring test.
		meter.takeMeasurement(
				mHandler,
				presetIntegrationTime,
				S.pref.getBoolean(
						"PREF_SLOW_MODE", false),
				S.pref.getBoolean(
						"PREF_HAS_TEMP_HUM", false),
				mParameterKeys.toString().contains("flicker"),
				new SpectrumMeter.CompletionHandler<Measurement>() {

					@Override
					public void onComplete(Measurement object, SpectrumMeter.ErrCode error) {
						// When stopped, the result is dropped and nothing is rescheduled, which
						// ends the chain.
						if (mShouldStop)
							return;

						// These five codes count as usable samples: the sample is appended and the
						// visible chart is refreshed. With any other code the sample is dropped,
						// but the next request is still scheduled.
						if (error == SpectrumMeter.ErrCode.None
								|| error == SpectrumMeter.ErrCode.Saturated
								|| error == SpectrumMeter.ErrCode.MeasureTooLower
								|| error == SpectrumMeter.ErrCode.BackgroundOverMeasure
								|| error == SpectrumMeter.ErrCode.LightLevelOverSpec) {
							mMeasurements.add(object);
							if (mActiveFragment != null)
								mActiveFragment
										.updateMeasurements(mMeasurements);
						}

						// The stop conditions are checked again on the next call. For example,
						// with mTotalTimes 3, the call after the third accepted sample returns at
						// once.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								takeOneMeasurement();
							}

						}, mMeasureDelay);

					}

					// Nothing is scheduled from this path, so a sample that fails here is the last
					// one in the chain.
					@Override
					public void onError(SpectrumMeter.ErrCode error) {
					}
				});
	}

	/**
	 * The fragment gets a copy of the samples at creation time plus its key; later samples reach
	 * it through updateMeasurements in the completion callback.
	 */
	private ContinuousChartFragment createFragmentAtIndex(int index) {
		ContinuousChartFragment fragment = null;
		Bundle args = new Bundle();

		int count = mMeasurements.size();
		Parcelable[] p = new Parcelable[count];
		System.arraycopy(mMeasurements.toArray(), 0, p, 0, count);
		args.putParcelableArray("measurements", p);
		args.putString("key", mFragmentKeys.get(index));
		fragment = new ContinuousChartFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Indices out of range are ignored. Otherwise the current fragment is replaced by a newly
	 * built one, the selected dot gets alpha 1.0 and the others 0.5.
	 */
	private void showFragmentAtIndex(int index) {
		if (index < 0 || index >= mFragmentKeys.size())
			return;

		mSelectedFrame = index;
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (mActiveFragment != null)
			trans.remove(mActiveFragment);
		mActiveFragment = createFragmentAtIndex(index);
		trans.add(R.id.frame_layout, mActiveFragment);
		trans.commit();

		int count = mDotsLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			mDotsLayout.getChildAt(i).setAlpha(
					i == mSelectedFrame ? 1.0f : 0.5f);
		}
	}

	/**
	 * Chart data for one key, read straight from mMeasurements, so the number of points equals the
	 * sample count when the chart reloads. The unit label is chosen by key and is empty for any
	 * key not listed.
	 */
	private class DataSource extends TwoDimentionalChartDataSource {

		private String mParameterKey = "";

		public DataSource(String key) {
			mParameterKey = key;
		}

		@Override
		public int numberOfDataPoints(Chart chart) {
			return mMeasurements.size();
		}

		@Override
		public double valueAtIndex(Chart chart, int index) {
			return mMeasurements.get(index).getValueForKey(mParameterKey);
		}

		@Override
		public String yAxisUnitLabel(TwoDimentionalChart chart) {
			String unit = "";
			if (mParameterKey.equals("CCT")) {
				unit = "(K)";
			} else if (mParameterKey.equals("λp")) {
				unit = "(nm)";
			} else if (mParameterKey.equals("λD")) {
				unit = "(nm)";
			} else if (mParameterKey.equals("Illuminance")) {
				unit = "(lux)";
			} else if (mParameterKey.equals("Foot Candle")) {
				unit = "(fc)";
			}else if (mParameterKey.equals("Purity")) {
				unit = "(%)";
			}
			return unit;
		}
	}

	/**
	 * The data index and seek-bar position are held here for callers; retakeMeasurement sets both
	 * back to 0.
	 */
	public int getMeasurementDataIndex() {
		return measurementDataIndex;
	}

	public void setMeasurementDataIndex(int index) {
		measurementDataIndex = index;
	}

	public int getSeekBarPosition() {
		return seekBarPosition;
	}

	public void setSeekBarPosition(int seekBarPos) {
		seekBarPosition = seekBarPos;
	}

	/**
	 * The selection exactly as received, before expansion; AddParameter and AddFragment read it,
	 * and saveResult passes it on unchanged.
	 */
	ArrayList<String> originalParaSelect;

	AppAdapter adapter = null;
	private ATWebView webView = null;
	private Bitmap picToSave = null;
	/**
	 * Cleared by share, filled by ShareAsyncTask in the background, then sent in onPostExecute.
	 */
	ArrayList<Uri> uris = new ArrayList<Uri>();
	Dialog dialog = null;
	ProgressDialog hud = null;

	/**
	 * Builds the attachments for the app chosen in share. Mail apps (package containing
	 * com.google.android.gm or com.android.email) get a subject, an HTML body, the AST file and
	 * the raw data; other apps get the captured table image. Both get the product image and, when
	 * enabled, a chart for each selected email parameter.
	 */
	class ShareAsyncTask extends AsyncTask<Void, Void, Void> {

		private Intent targetIntent = null;

		public ShareAsyncTask(Intent it) {
			targetIntent = it;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Measurement lastMeasurement = mMeasurements
					.get(mMeasurements.size() - 1);
			int sampleCount = mMeasurements.size();

			PackageInfo app_info = null;
			try {
				app_info = getPackageManager().getPackageInfo(getPackageName(),
						0);
			} catch (Exception e) {
			}

			Trial trial = lastMeasurement.getTrial();
			trial.upgradeOldFile(app_info.versionName,
					android.os.Build.VERSION.RELEASE, "");
			float scale = S.pref.getInt(
					"PREF_SAVE_IMAGE_SIZE",
					SaveImageSettingActivity.SaveImageSize.Small.getValue()) / 100.f;

			File cacheDir = new File(trial.getStorageMetaPath());
			
			String imPath = trial == null ? null : trial.getImagePath();
			
			if (imPath != null && imPath.length() > 0) {
				Bitmap picBitmap = UtilImageProcess.getBitmapAspectFill(self,
						imPath, scale);
				File attacehdImagePath = UtilImageProcess.getAttachFile(
						cacheDir + "/" + "product" + ".png", picBitmap);
				Uri attachUri = GetUri(attacehdImagePath);
				uris.add(attachUri);
			}

			// The app is treated as a mail app by a substring match on its package name;
			// onPostExecute repeats the same test.
			ComponentName com = targetIntent.getComponent();
			if (com.getPackageName().contains("com.google.android.gm")
					|| com.getPackageName().contains("com.android.email")) {
				targetIntent.putExtra(Intent.EXTRA_SUBJECT,
						trial.getUniqueFileName());

				targetIntent.setType("application/octet-stream");
				String mailBody = "";
				mailBody += getString(R.string.message_install_sgm)
						+ "<br/><br/>";
				mailBody += String
						.format(getString(R.string.fmt_email_result_at_time),
								sampleCount, lastMeasurement.getTimestamp())
						+ "<br/>";
				mailBody += getString(R.string.label_product_name) + ": "
						+ mProduct + "<br/>";
				mailBody += getString(R.string.label_manufacturer) + ": "
						+ mManufacturer + "<br/>";
				mailBody += getString(R.string.label_agent) + ": " + mUser
						+ "<br/>";
				mailBody += getString(R.string.label_note) + ": <br/>";
				mailBody += mNotes;
				mailBody += "<br/><br/>";

				// calculate data
				String[] parameters = S
						.getEmailParameters();

				for (String key : mParameterKeys) {
					for (String param : parameters) {
						if (param.equals(key)) {
							float max = -10000;
							float min = Float.MAX_VALUE;
							float sum = 0.0f;

							for (Measurement measurement : mMeasurements) {
								float value = measurement.getValueForKey(key);
								sum += value;

								if (value > max)
									max = value;

								if (value < min)
									min = value;
							}

							String maxStr = S
									.formattedValueForKey(self, key, max);
							String minStr = S
									.formattedValueForKey(self, key, min);
							String avgStr = S
									.formattedValueForKey(self, key,
											sum / sampleCount);
							String line = String
									.format("<b>%s</b> : MAX - %s, AVG - %s, MIN - %s<br/>",
											S
													.localizedNameForParam(
															self, key),
											maxStr, avgStr, minStr);
							mailBody += line;
						}
					}
				}
				targetIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(mailBody));

				List<Trial> trialList = new ArrayList<Trial>();
				trialList.add(trial);
				UtilImageProcess.cleanTempImage(trialList);

				ASTFileManager astFileManager = new ASTFileManager();
				astFileManager.cleanCacheFile(trial.getStorageMetaPath());
				astFileManager.buildASTHeader("continuous",
						"SGM", app_info.versionName,
						trial.getStorageMetaPath());
				File AST = astFileManager.buildAST(trial.getStorageMetaPath());
				Uri attachUri = GetUri(AST);
				uris.add(attachUri);

				// rawdata file directly
				File rawDataFile = trial.getRawDataFile();
				Uri rawUri = GetUri(rawDataFile);
				uris.add(rawUri);

			} else { // attach the screen shot if other app
				// Writes the bitmap captured at click time as image--data.png under the trial's
				// meta path.
				File attacehd = UtilImageProcess.getAttachFile(cacheDir + "/"
						+ "image--" + "data" + ".png", picToSave);
				Uri attachUri = GetUri(attacehd);
				uris.add(attachUri);
			}

			if (mShouldSaveImages) {
				String[] parameters = S
						.getEmailParameters();
				for (int index = 0; index < parameters.length; index++) {
					// Unlike email, only the selected parameters are charted, but the index still
					// comes from the parameters array, so file names line up with email's.
					if (mParameterKeys.contains(parameters[index])) {
						String param = parameters[index];
						double maxY = S.maxRangeYForParam(param);
						double minY = S.minRangeYForParam(param);
						int decimal = S.decimalsForParam(param);

						long filterId = S.pref.getLong(
								"PREF_DEFAULT_FILTER_ID", 0L);
						Float max = null, min = null;
						if (filterId > 0L) {
							Filter filter = S.daoSession.getFilterDao()
									.load(filterId);
							List<Parameter> parameterList = filter
									.getParameterList();
							for (Parameter param1 : parameterList) {
								if (param1.getActive()
										&& param1.getName().equals(param)) {
									max = param1.getMax();
									min = param1.getMin();
								}
							}
						}
						// Square 1200 by 1200 charts. Here five keys auto-adjust their Y maximum,
						// against two in email.
						LineChart chart = new LineChart(1200, 1200,
								new DataSource(param), getString(R.string.label_max),
								getString(R.string.label_avg), getString(R.string.label_min), max, min);
						chart.mFill = true;
						chart.numberOfDecimals = decimal;
						chart.shouldAutoAdjustMaxY = param
								.equals("Illuminance")
								|| param.equals("Foot Candle")
								|| param.equals("CCT")
								|| param.equals("SPratio")
								|| param.equals("PPFD")
								? true
								: false;
						chart.maxYValue = maxY;
						chart.minYValue = minY;
						chart.indicatorLineIndex = 0;
						chart.title = S
								.localizedNameForParam(self, param);
						chart.reloadData();
						final Bitmap bitmp = chart.draw();
						File attacehd = UtilImageProcess.getAttachFile(
								cacheDir + "/" + "image-" + index + ".png",
								bitmp);
						Uri attachUri = GetUri(attacehd);
						uris.add(attachUri);
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the progress dialog that the item click stored in the hud field.
			hud.dismiss();
			ComponentName com = targetIntent.getComponent();
			// Mail apps are started directly with the uris; other apps go through
			// ImageGridActivity, which receives the uris and the original target intent under
			// "INTENT".
			if (com.getPackageName().contains("com.google.android.gm")
					|| com.getPackageName().contains("com.android.email")) {
				targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uris);
				ContinuousResultActivity.this.startActivity(targetIntent);
			} else {
				try {
					Intent intent = new Intent(ContinuousResultActivity.this,
							ImageGridActivity.class);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							uris);
					intent.putExtra("INTENT", targetIntent);
					ContinuousResultActivity.this.startActivity(intent);
				} catch (Exception e) {

				}
			}

			// Shows the same warning as email when increaseEmailTimes returns true.
			boolean hasOpened = S.increaseEmailTimes();
			if (hasOpened) {
				AlertDialog.Builder alert1 = new AlertDialog.Builder(
						ContinuousResultActivity.this);
				alert1.setTitle(R.string.label_warning);
				alert1.setMessage(R.string.message_ast_has_opend);
				alert1.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				alert1.show();
			}
		}

	}
}
