/*
 * Screen that lets the user capture a backlight (background) spectrum on the connected meter and
 * then start a measurement in the mode chosen earlier. The Intent extras "measurementMode" and
 * "selectedParameters" set the title and decide which result activity takes the measurement; the
 * chosen activity receives the parameter keys and the meter's name. Each click on the toggle
 * either runs meter.backlightSubtract behind a progress dialog or resets the stored background
 * data. mShouldSubtractBacklight and the button image track that toggle, and mErrorList collects
 * meter error codes for the single-result screen.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class BacklightSubtractionActivity extends BaseActivity {

    private static final String TAG = "BacklighSubtractionActivity";

    /**
     * Starts false on every onCreate, matching the reset of the meter's background data there;
     * each toggle click flips it.
     */
    private boolean mShouldSubtractBacklight;
    private String mMeasurementMode;
    private Handler mHandler = null;
    private ArrayList<String> mParameterKeys;

    /**
     * Cleared at the start of each single measurement; onError and onComplete both append to it,
     * and the whole list is passed to SingleResultActivity as "errorCode".
     */
    private ArrayList<String> mErrorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backlight_subtraction);

        this.setupBackButton();
        this.setupHomeButton();

        mErrorList = new ArrayList<>();
        // Created in onCreate, so it is bound to the UI thread's looper; it is passed to every
        // meter call made on this screen.
        mHandler = new Handler();

        Bundle bundle = getIntent().getExtras();
        // The extras must be present, because a missing bundle or a missing mode makes the equals
        // calls below throw.
        mMeasurementMode = bundle.getString("measurementMode");
        mParameterKeys = bundle.getStringArrayList("selectedParameters");

        // Any other mode string keeps the default title, and takeMeasurementClicked then does
        // nothing for it.
        if (mMeasurementMode.equals("single")) {
            this.setupTitle(getString(R.string.title_activity_single));

        } else if (mMeasurementMode.equals("multiple")) {
            this.setupTitle(getString(R.string.title_activity_multiple));

        } else if (mMeasurementMode.equals("continuous")) {
            this.setupTitle(getString(R.string.title_activity_continuous));
        }

        mShouldSubtractBacklight = false;

        SpectrumMeter meter = S.meterManager.currentMeter();

        if (meter != null) {
            meter.resetBacklightSubtractionData();
        }

        ImageView imageView = findViewById(R.id.main_button_imageview);
        // The "on" image shows while subtraction is off; after a successful capture it is swapped
        // to btn_darken_off, and a reset swaps it back.
        imageView.setImageResource(R.drawable.btn_darken_on);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void toggleBacklightSubtractionClicked(View view) {
        SpectrumMeter meter = S.meterManager.currentMeter();

        if (meter == null) {
            Toast.makeText(this, R.string.error_dongle_not_connected, Toast.LENGTH_LONG).show();
            return;
        }

        // The local flag and the meter's background flag both change before the capture starts;
        // onError only closes the dialog and records the code, so both stay true and the image is
        // not changed.
        mShouldSubtractBacklight = !mShouldSubtractBacklight;
        meter.setHasBackgroundSpectrum(mShouldSubtractBacklight);

        final ImageView imageView = findViewById(R.id.main_button_imageview);

        if (mShouldSubtractBacklight) {
            // The stored integration time, default 0, is used only when the auto preference,
            // default true, has been turned off.
            int integrationTime = S.pref.getInt("PREF_INTEGRATION_TIME", 0);
            boolean shouldUseAutoIntegrationTime = S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true);

            if (shouldUseAutoIntegrationTime) {
                integrationTime = SpectrumMeter.AUTO_INTEGRATION_TIME;
            }

            final ProgressDialog hud = ProgressDialog.show(this, null, getResources().getString(R.string.message_processing));
            hud.show();
            meter.backlightSubtract(mHandler, integrationTime, S.pref.getBoolean("PREF_SLOW_MODE", false),

                    new SpectrumMeter.CompletionHandler<Void>() {
                        @Override
                        public void onComplete(Void value, SpectrumMeter.ErrCode errCode) {
                            hud.dismiss();

                            new AlertDialog.Builder(self)
                                    .setTitle(R.string.label_subtract_backlight)
                                    .setMessage(R.string.message_backlight_subtracted)
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                            imageView.setImageResource(R.drawable.btn_darken_off);
                        }

                        @Override
                        public void onError(SpectrumMeter.ErrCode errCode) {
                            hud.dismiss();
                            mErrorList.add(errCode.toString());
                        }
                    });

        } else {
            meter.resetBacklightSubtractionData();
            imageView.setImageResource(R.drawable.btn_darken_on);
        }
    }

    /**
     * The meter check here also protects measureMultipleResults and measureContinuousResults,
     * which call currentMeter().getName() without checking for null.
     */
    public void takeMeasurementClicked(View view) {
        SpectrumMeter meter = S.meterManager.currentMeter();
        if (meter == null) {
            Toast.makeText(this, R.string.error_dongle_not_connected, Toast.LENGTH_LONG).show();
            return;
        }

        if (mMeasurementMode.equals("single")) {
            measureSingleResult();
        }

        if (mMeasurementMode.equals("multiple")) {
            measureMultipleResults();
        }

        if (mMeasurementMode.equals("continuous")) {
            measureContinuousResults();
        }
    }

    private void measureSingleResult() {
        mErrorList.clear();
        final SpectrumMeter meter = S.meterManager.currentMeter();
        if (meter == null) {
            Toast.makeText(this, R.string.error_dongle_not_connected, Toast.LENGTH_LONG).show();
            return;
        }

        int integrationTime = S.pref.getInt("PREF_INTEGRATION_TIME", 0);
        boolean shouldUseAutoIntegrationTime = S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true);

        if (shouldUseAutoIntegrationTime) {
            integrationTime = SpectrumMeter.AUTO_INTEGRATION_TIME;
        }

        final ProgressDialog hud = ProgressDialog.show(this, null, getResources().getString(R.string.message_measuring));
        hud.show();

        meter.takeMeasurement(mHandler,
                integrationTime,
                S.pref.getBoolean("PREF_SLOW_MODE", false),
                S.pref.getBoolean("PREF_HAS_TEMP_HUM", false),
                mParameterKeys.get(mParameterKeys.size()-1).contains("flicker"),
                new SpectrumMeter.CompletionHandler<Measurement>() {
                    @Override
                    public void onComplete(Measurement measurement, SpectrumMeter.ErrCode errCode) {
                        // The completion code is recorded even on success, so the result screen
                        // gets every code reported since the list was cleared.
                        mErrorList.add(errCode.toString());
                        hud.dismiss();

                        Intent intent = new Intent(BacklightSubtractionActivity.this, SingleResultActivity.class);
                        intent.putExtra("measurement", measurement);
                        intent.putExtra("selectedParameters", mParameterKeys);
                        intent.putExtra("device_name", meter.getName());
                        intent.putExtra("hideEmailButton", true);
                        intent.putExtra("errorCode", mErrorList);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                    }

                    @Override
                    public void onError(SpectrumMeter.ErrCode errCode) {
                        mErrorList.add(errCode.toString());
                    }
                });
    }

    private void measureMultipleResults() {
        Intent intent = new Intent(this, MultipleResultsActivity.class);
        intent.putExtra("selectedParameters", mParameterKeys);
        intent.putExtra("device_name", S.meterManager.currentMeter().getName());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    private void measureContinuousResults() {
        Bundle bundle = getIntent().getExtras();

        Intent intent = new Intent(this, ContinuousResultActivity.class);
        intent.putExtra("selectedParameters", mParameterKeys);
        // If the incoming extras lack these values, the result screen gets a delay of 6 and a
        // total of 2.
        intent.putExtra("measureDelay", bundle.getInt("measureDelay", 6));
        intent.putExtra("totalTimes", bundle.getInt("totalTimes", 2));
        intent.putExtra("device_name", S.meterManager.currentMeter().getName());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }
}
