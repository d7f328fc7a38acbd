/*
 * Runs the home screen. It wires the action-bar buttons, opens any sub-screen named by the
 * launching intent, requests runtime permissions, and checks for a newer app version when
 * isGoogleApp() returns false. Each onResume refreshes the new-records badge and the battery icon.
 * It can then show the guide screen, or, when Bluetooth is on and GPS saving is enabled, warn that
 * GPS is off. Back must be pressed twice within EXIT_TIME_INTERVAL to close the app. Version
 * results come back through latestVersionCallBack, which may show a dialog that links to a
 * download page.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.calraria.asensetek.SpectrumGenius.app.APP;
import cc.calraria.asensetek.SpectrumGenius.app.APPVersionCallBack;

import java.util.Date;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

public class MainActivity extends BaseActivity implements APPVersionCallBack {
    private static final String TAG = "MainActivity";
    /**
     * Window in milliseconds in which a second back press exits.
     */
    private static final long EXIT_TIME_INTERVAL = 2000;

    /**
     * The anonymous listeners use this field because inside them `this` refers to the listener,
     * not the activity.
     */
    private MainActivity self = this;
    /**
     * Time of the last back press that showed the exit toast. A value of 0 means there is no
     * pending press.
     */
    private long mBackPressedMillisecond;
    private TextView mAlertNumberTextView;
    private int mSubFunctionToInvoke = 0;
    /**
     * Request code under which an enable-Bluetooth request would be tracked.
     */
    private final int REQUEST_ENABLE_BT = 1;  // It must be positive.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.ab_with_logo);
        findViews();
        // Ask the user for permissions such as camera, Bluetooth and location
        checkPermission();

        if (!isGoogleApp()) {
            checkAPPVersion();
        }
    }

    private void findViews() {
        View customView = getActionBar().getCustomView();
        View leftButton = customView.findViewById(R.id.left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(self, SettingActivity.class));
            }
        });

        View rightButton = customView.findViewById(R.id.right_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(self, HelpActivity.class));
            }
        });

        // The content view is set only after the action-bar buttons are wired, and it must be set
        // before looking up the badge label.
        setContentView(R.layout.activity_main);
        mAlertNumberTextView = (TextView) MainActivity.this.findViewById(R.id.label_alert_number);

        // The extra holds a menu item id, and 0 means no sub-screen. The show methods ignore their
        // View argument, so null is passed here.
        mSubFunctionToInvoke = getIntent().getIntExtra("invokeSubFunctionImmediately", 0);
        switch(mSubFunctionToInvoke) {
            case R.id.action_settings:
                startActivity(new Intent(self, SettingActivity.class));
                break;

            case R.id.action_records:
                showRecords(null);
                break;

            case R.id.action_single_measurement:
                showSingleMeasurement(null);
                break;

            case R.id.action_multiple_measurements:
                showMultipleMeasurements(null);
                break;

            case R.id.action_continuous_measurements:
                showContinuousMeasurements(null);
                break;

            case R.id.action_data_comparison:
                showComparisonChooseRecord(null);
                break;

            case R.id.action_knowledge:
                showKnowledge(null);
                break;

            case R.id.action_help:
                startActivity(new Intent(self, HelpActivity.class));
                break;

            default:
                break;
        }
    }

    //check if current app version is latest
    private void checkAPPVersion() {
        // The result comes back asynchronously through latestVersionCallBack on this activity.
        APP.getType("cc.calraria.asensetek.SpectrumGenius").getLatestVersion(getString(R.string.latest_version_txt_url), this);
    }

    private void checkPermission() {
        // Asks for all the listed permissions at once under request code 100.
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .request();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A back press made before leaving this screen does not count toward the double-press
        // exit.
        mBackPressedMillisecond = 0;

        // Counts the trials with a timestamp strictly after the last recorded view of the records.
        // With the default of 0, every trial after the epoch counts as new.
        long lastViewedTime = S.pref.getLong("PREF_RECORDS_LAST_VIEWED_TIME", 0);
        Date lastViewed = new Date(lastViewedTime);
        List<Trial> newTrials = S.daoSession.getTrialDao().queryBuilder().where(TrialDao.Properties.Timestamp.gt(lastViewed)).list();
        if (newTrials.size() == 0) {
            mAlertNumberTextView.setVisibility(View.GONE);
        } else {
            // The badge shows the count of new trials and is hidden when there are none.
            mAlertNumberTextView.setText(String.format("%d", newTrials.size()));
            mAlertNumberTextView.setVisibility(View.VISIBLE);
        }
        SpectrumGeniusApplication.setCurrentActivity(this);
        updateBatteryImage();

        // When the two stored version ints differ and the guide is enabled, the guide opens and
        // the GPS check below is skipped for this resume.
        if (S.pref.getInt("PREF_CHECK_VERSION", 0) != S.pref.getInt("PREF_VERSION_CODE", 0)) {
            boolean showGuide = S.pref.getBoolean("PREF_SHOW_GUIDE", true);

            if (showGuide) {
                startActivity(new Intent(self, IndicatorActivity.class));
                return;
            }
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The GPS warning appears only when a Bluetooth adapter exists and is enabled, and
        // PREF_SHOULD_SAVE_GPS is true, which is its default.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() &&
            S.pref.getBoolean("PREF_SHOULD_SAVE_GPS", true)) {
                // need to check GPS provider if bluetooth adapter is enabled and should have GPS
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gps_enabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.label_warning);
                    builder.setMessage(R.string.error_no_gps);
                    // Cancel does nothing beyond the dialog's own dismissal.
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    //Open setting of device(mobile phone)so that user can enable GPS
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            MainActivity.this.startActivity(myIntent);
                        }
                    });
                    builder.show();
                }
            }
    }

    // Handle the double press to exit behavior
    @Override
    public void onBackPressed() {
        // Example: a first press at t=10000 stores 10000. A second press at 11500 passes, since
        // 12000 > 11500, and the app exits. A press at 12500 fails, so the toast appears again and
        // the time resets. With the initial 0 the test fails, so the first press always shows the
        // toast.
        if (mBackPressedMillisecond + EXIT_TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();

            SpectrumGeniusApplication app = SpectrumGeniusApplication.getAppContext();
            // The application's own exit step runs before System.exit(0) ends the process.
            app.exitApplication();

            System.exit(0);
        } else {
            Toast.makeText(getBaseContext(), R.string.message_exit_application, Toast.LENGTH_SHORT).show();
            mBackPressedMillisecond = System.currentTimeMillis();
        }
    }

    /**
     * The public show methods take a View they never read, so findViews can call them with null.
     */
    public void showKnowledge(View view) {
        startActivity(new Intent(this, KnowledgeActivity.class));
        MainActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showSingleMeasurement(View view) {
        Intent parameterChooser = new Intent(this, ParameterChooserActivity.class);
        // Single and multiple modes share ParameterChooserActivity and differ only in the
        // measurementMode extra.
        parameterChooser.putExtra("measurementMode", "single");
        this.startActivity(parameterChooser);
        MainActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showDarkCalibration(View view) {
        Intent myIntent = new Intent(this, DarkCalibrationActivity.class);
        this.startActivity(myIntent);
        MainActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showComparisonChooseRecord(View view) {
        Intent myIntent = new Intent(this, ComparisonChooseRecordActivity.class);
        this.startActivity(myIntent);
        MainActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showMultipleMeasurements(View view)
    {
        Intent parameterChooser = new Intent(this, ParameterChooserActivity.class);
        parameterChooser.putExtra("measurementMode", "multiple");
        this.startActivity(parameterChooser);
        MainActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showContinuousMeasurements(View view)
    {
        // Continuous mode uses its own chooser screen and passes no mode extra.
        Intent parameterChooser = new Intent(this, ContinuousParameterChooserActivity.class);
        this.startActivity(parameterChooser);
        MainActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showRecords(View view) {
        startActivity(new Intent(this, RecordsActivity.class));
        MainActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    private void updateBatteryImage() {
        final ImageView batteryImageView = (ImageView) findViewById(R.id.battery_level_imageview);
        SpectrumMeter connectedMeter = S.meterManager.currentMeter();

        // With no connected meter, the battery icon is cleared.
        if (connectedMeter == null) {
            batteryImageView.setImageDrawable(null);
            return;
        }

        // The battery level is read asynchronously through mHandler. The icon is updated only
        // inside the completion callback.
        connectedMeter.readBatteryLevel(mHandler, new SpectrumMeter.CompletionHandler<Integer>() {
            @Override
            public void onComplete(Integer value, SpectrumMeter.ErrCode status) {
                Log.e("yc", "Has battery " + value + " " + status);
                if (status == SpectrumMeter.ErrCode.None) {
                    // Mapping: below 0 shows no icon, 0–24 shows img_battery_1, 25–49 shows
                    // img_battery_2, 50–74 shows img_battery_3, and 75 or more shows
                    // img_battery_4. For example, 60 maps to img_battery_3.
                    if (value < 0) {
                        batteryImageView.setImageDrawable(null);
                    }
                    else if (value < 25) {
                        batteryImageView.setImageResource(R.drawable.img_battery_1);
                    }
                    else if (value < 50) {
                        batteryImageView.setImageResource(R.drawable.img_battery_2);
                    }
                    else if (value < 75) {
                        batteryImageView.setImageResource(R.drawable.img_battery_3);
                    }
                    else {
                        batteryImageView.setImageResource(R.drawable.img_battery_4);
                    }
                }
                else {
                    // A non-None status clears the icon. onError below leaves whatever image is
                    // already shown.
                    batteryImageView.setImageDrawable(null);
                }
            }

            @Override
            public void onError(SpectrumMeter.ErrCode err) {
            }
        });
    }

    @Override
    protected void onConnected() {
        updateBatteryImage();
    }

    @Override
    public void latestVersionCallBack(String latestVersion) {
        // Compares the fixed version string with the reported latest one. Only a result of 1 shows
        // the update dialog.
        int versionState = APP.getType("cc.calraria.asensetek.SpectrumGenius").versionState("4.0.5", latestVersion);
        if(versionState == 1) {
            showUpdateAppMsg(latestVersion);
        }
    }

    private void showUpdateAppMsg(final String latestVersion) {
        // The dialog is posted to the UI thread, so the version callback may arrive on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_DayNight_Dialog)
                        .setTitle(getString(R.string.check_version))
                        .setMessage(String.format(getString(R.string.check_version_wording), latestVersion))
                        .setPositiveButton(getString(R.string.download_app), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                openDownloadPageInBrowser();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    private void openDownloadPageInBrowser() {
        // Opens the download link from the string resource with a generic ACTION_VIEW intent,
        // which a browser handles.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.china_app_download_link)));
        startActivity(intent);
    }
}
