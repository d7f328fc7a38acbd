/*
 * Runs the pairing screen. The list is a TableViewAdapter whose DataSource reads the meter
 * manager's discovered meters on every reload, and a local broadcast receiver reloads it when the
 * manager reports new meters or a meter disconnects. Taps connect or disconnect meters, and meters
 * let go are recorded in BaseActivity.sReleasedMeters so automatic linking on other screens leaves
 * them alone. mConnectingMeter holds the one connection this screen has under way; it is set
 * before connect and cleared by either callback, which also reloads the list.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Bluetooth Pairing: lists the meters S.meterManager's scan has found (names ALP, LPP, LPH), a
 * checked box on the connected one. Tapping a meter connects it, or disconnects it when it is
 * connected. While this screen is in front the manager's setting flag is on, so BaseActivity does
 * not connect meters by itself.
 */
public class BluetoothSettingActivity extends BaseActivity {
    private ListView mListView;
    private TableViewAdapter mAdapter;

    /**
     * The meter being connected from this screen; taps wait until it has answered.
     */
    private SpectrumMeter mConnectingMeter;

    private BroadcastReceiver mMetersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A meter was found or lost its link.
            mAdapter.reloadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tpl_activity_tableview);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_bluetooth_setting));
        setupHomeButton();

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    @Override
    protected void onResume() {
        // Set before BaseActivity.onResume, which links a meter only while the flag is off.
        S.meterManager.setBluetoothSetting(true);
        super.onResume();

        IntentFilter filter = new IntentFilter(SpectrumMeterManager.NOTIF_MANAGER_METERS_UPDATED);
        filter.addAction(SpectrumMeter.NOTIF_METER_DISCONNECTED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMetersReceiver, filter);

        // Scanning starts only when the manager reports Bluetooth powered on; otherwise the user
        // is told it is off. The list is reloaded either way to show whatever the manager already
        // holds.
        S.meterManager.checkBluetooth();
        if (S.meterManager.getState() != SpectrumMeterManager.ManagerState.PoweredOn) {
            Toast.makeText(this, R.string.error_bluetooth_off, Toast.LENGTH_LONG).show();
        } else {
            S.meterManager.startScanning();
        }
        mAdapter.reloadData();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMetersReceiver);
        // Turning the flag off as the screen leaves lets BaseActivity link meters again on the
        // next screen in front.
        S.meterManager.setBluetoothSetting(false);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored until the pending connection has answered, so a second tap cannot
            // start another connect.
            if (mConnectingMeter != null) {
                return;
            }

            // The clicked row's id is used as the index into the manager's discovered meters, the
            // same list DataSource shows.
            SpectrumMeter meter = S.meterManager.getMeterAt((int) id);
            if (meter.isConnected()) {
                meter.disconnect();
                // Marked as released so BaseActivity's linking does not connect it again after
                // this screen closes.
                sReleasedMeters.add(meter);
                mAdapter.reloadData();
                return;
            }

            // One meter at a time: the connected one, if any, is let go first.
            SpectrumMeter current = S.meterManager.currentMeter();
            if (current != null) {
                current.disconnect();
                sReleasedMeters.add(current);
            }
            // Choosing a meter here clears any earlier release, making it eligible for
            // BaseActivity's automatic linking again.
            sReleasedMeters.remove(meter);
            connectMeter(meter);
        }
    };

    private void connectMeter(final SpectrumMeter meter) {
        mConnectingMeter = meter;
        meter.connect(mHandler, new SpectrumMeter.CompletionHandler<Void>() {
            @Override
            public void onComplete(Void result, SpectrumMeter.ErrCode err) {
                mConnectingMeter = null;
                // err is None on success; any other code is shown to the user by name through
                // showMessage. Both callbacks reload the list so the checkbox shows the new state.
                if (err != SpectrumMeter.ErrCode.None) {
                    showMessage(self, err.toString());
                }
                mAdapter.reloadData();
            }

            @Override
            public void onError(SpectrumMeter.ErrCode err) {
                mConnectingMeter = null;
                showMessage(self, err.toString());
                mAdapter.reloadData();
            }
        });
    }

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfRowsInSection(TableViewAdapter tableView, int section) {
            return S.meterManager.getDiscoveredMetersCount();
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableView,
                                  TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            // position.row indexes the manager's meters directly, which holds because the data
            // source keeps the default single section with no title rows; the checkbox is checked
            // only for a connected meter.
            View cell = tableView.standardCellViewForPosition(position);
            SpectrumMeter meter = S.meterManager.getMeterAt(position.row);

            TextView textView = (TextView) cell.findViewById(R.id.cell_title_textview);
            textView.setText(meter.getName());

            ToggleButton checkBox = (ToggleButton) cell.findViewById(R.id.cell_checkbox);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(meter.isConnected());

            return cell;
        }
    }
}
