package cc.calraria.asensetek.SpectrumGenius;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Base of the app's screens. It installs the action bar view ab_base (left button, title, right
 * button; both buttons hidden until set up) and keeps a meter linked while a screen is in front:
 * with Bluetooth on, no meter connected and the pairing screen not open (mIsSetting), it scans,
 * connects a meter the scan reports and then calls onConnected() on the front screen.
 */
public class BaseActivity extends Activity {
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";

    protected BaseActivity self = this;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The meter being connected, shared by all screens so only one connection is attempted at a
     * time; null when none is.
     */
    private static SpectrumMeter sConnectingMeter;

    /**
     * Meters the user let go on the pairing screen: not connected again from here, only from that
     * screen.
     */
    static final Set<SpectrumMeter> sReleasedMeters =
            Collections.newSetFromMap(new IdentityHashMap<SpectrumMeter, Boolean>());

    private BroadcastReceiver mMeterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A disconnect the app asked for itself (the pairing screen, a failed connection) is
            // not undone here; a lost link is.
            if (SpectrumMeter.NOTIF_METER_DISCONNECTED.equals(intent.getAction())
                    && intent.getBooleanExtra("clientDisconnect", false)) {
                return;
            }
            linkMeter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.ab_base);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpectrumGeniusApplication.setCurrentActivity(this);

        IntentFilter filter = new IntentFilter(SpectrumMeterManager.NOTIF_MANAGER_METERS_UPDATED);
        filter.addAction(SpectrumMeter.NOTIF_METER_DISCONNECTED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMeterReceiver, filter);
        linkMeter();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMeterReceiver);
        super.onPause();
    }

    /**
     * Called on the front screen when a meter has finished connecting.
     */
    protected void onConnected() {
    }

    /**
     * Scans while no meter is connected, and connects the first meter found that is not connected
     * and that the user has not let go.
     */
    private void linkMeter() {
        SpectrumMeterManager manager = S.meterManager;
        if (manager.getState() != SpectrumMeterManager.ManagerState.PoweredOn || manager.mIsSetting
                || manager.currentMeter() != null || sConnectingMeter != null) {
            return;
        }

        manager.startScanning();

        for (int i = 0; i < manager.getDiscoveredMetersCount(); i++) {
            SpectrumMeter meter = manager.getMeterAt(i);
            if (!meter.isConnected() && !sReleasedMeters.contains(meter)) {
                connectMeter(meter);
                return;
            }
        }
    }

    private void connectMeter(SpectrumMeter meter) {
        sConnectingMeter = meter;
        meter.connect(mHandler, new SpectrumMeter.CompletionHandler<Void>() {
            @Override
            public void onComplete(Void result, SpectrumMeter.ErrCode err) {
                sConnectingMeter = null;
                Activity front = SpectrumGeniusApplication.getCurrentActivity();
                if (err == SpectrumMeter.ErrCode.None && front instanceof BaseActivity) {
                    ((BaseActivity) front).onConnected();
                }
            }

            @Override
            public void onError(SpectrumMeter.ErrCode err) {
                sConnectingMeter = null;
            }
        });
    }

    /**
     * True when the app was installed from Google Play.
     */
    protected boolean isGoogleApp() {
        return GOOGLE_PLAY_INSTALLER.equals(getPackageManager().getInstallerPackageName(getPackageName()));
    }

    protected void setupTitle(String title) {
        TextView titleView = (TextView) getActionBar().getCustomView().findViewById(R.id.title_textview);
        titleView.setText(title);
    }

    protected void setupBackButton() {
        setupLeftBarButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.onBackPressed();
            }
        });
    }

    protected void setupHomeButton() {
        setupRightBarButton(R.drawable.btn_home, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    protected void setupLeftBarButton(int drawableResId, View.OnClickListener listener) {
        setupImageButton(R.id.left_button, drawableResId, listener);
    }

    protected void setupRightBarButton(int drawableResId, View.OnClickListener listener) {
        setupImageButton(R.id.right_button, drawableResId, listener);
    }

    /**
     * Changes the right button's image and keeps what it does.
     */
    protected void setupRightBarButton(int drawableResId) {
        TextView button = barButton(R.id.right_button);
        button.setBackgroundResource(drawableResId);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the right button a text button width pixels wide.
     */
    protected void setupRightBarButton(String title, int width, View.OnClickListener listener) {
        TextView button = barButton(R.id.right_button);
        button.setBackground(null);
        button.setText(title);
        button.setWidth(width);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private void setupImageButton(int buttonId, int drawableResId, View.OnClickListener listener) {
        TextView button = barButton(buttonId);
        button.setText("");
        button.setBackgroundResource(drawableResId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private TextView barButton(int buttonId) {
        return (TextView) getActionBar().getCustomView().findViewById(buttonId);
    }

    /**
     * Tells the user what went wrong, given the name of a SpectrumMeter.ErrCode.
     */
    protected void showMessage(Context context, String errCodeName) {
        String message;
        switch (SpectrumMeter.ErrCode.valueOf(errCodeName)) {
            case NotConnected:
            case NotInited:
            case Disconnected:
                message = context.getString(R.string.error_dongle_not_connected);
                break;
            case MeasureTooLower:
                message = context.getString(R.string.error_measure_too_low);
                break;
            case BackgroundOverMeasure:
                message = context.getString(R.string.error_background_over_measure);
                break;
            case Saturated:
            case LightLevelOverSpec:
                message = context.getString(R.string.error_light_too_strong);
                break;
            default:
                message = context.getString(R.string.fmt_error_meter, errCodeName);
                break;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
