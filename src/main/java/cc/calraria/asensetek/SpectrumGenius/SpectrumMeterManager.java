/*
 * Finds and tracks Bluetooth LE spectrometers. The constructor records whether the device supports
 * BLE and whether the adapter is on, and startScanning runs only in the PoweredOn state. Devices
 * whose names match known prefixes become SpectrumMeter objects in the static mMeters list, and
 * each newly added one is announced with a local broadcast. A handler callback checks every 15
 * seconds and stops the scan once the list is non-empty, while the other methods read, prune or
 * close the list's entries.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.UUID;

public class SpectrumMeterManager {

    //constant
    public static final String NOTIF_MANAGER_STATE_UPDATED = "NOTIF_MANAGER_STATE_UPDATED";
    public static final String NOTIF_MANAGER_METERS_DISCONNECT = "NOTIF_MANAGER_METERS_DISCONNECT";
    public static final String NOTIF_MANAGER_METERS_UPDATED = "NOTIF_MANAGER_METERS_UPDATED";

    /** CLASS_VARS */
    private Handler mHandler;
    private Handler btHandler;

    private Context mCtx;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Static, so every manager instance and any class reading it directly share one list.
     * resetMeters replaces the object instead of clearing it, so a reference kept to the old list
     * no longer sees later changes.
     */
    public static ArrayList<SpectrumMeter> mMeters = new ArrayList<>();

    private ManagerState mManagerState = ManagerState.Unknown;
    private boolean mIsScanning = false;
    public  boolean mIsSetting = false;
    private boolean mIsResult = false;
    private boolean mIsAuto = false;

    public SpectrumMeterManager(Context context)
    {
        mCtx = context;

        // The no-argument Handler binds to the Looper of the calling thread, so the manager must
        // be built on a thread that has one; the delayed scan checks run on that thread.
        mHandler = new Handler();
        btHandler = new Handler();

        /** let's check bluetooth */
        if (!mCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            mManagerState = ManagerState.NotSupported;
            Log.d("yc", "No BTLE Support");
        }
        else
        {
            Log.d("yc", "Has BTLE Support");
            checkBluetooth();
        }
    }

    ///////////////////////////////////////////////////////
    // local notification handler
    ///////////////////////////////////////////////////////

    private void postLocalNotification(String notif)
    {
        Intent intent = new Intent(notif);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public enum ManagerState {
        Unknown,
        NotSupported,
        NotAuthorized,
        PoweredOff,
        PoweredOn;
    }

    public void closeMeters() {

        for (SpectrumMeter meter : mMeters) {
            meter.disconnect();
            meter.close();
        }

        // Passing the list to its own removeAll empties it once every meter has been disconnected
        // and closed.
        mMeters.removeAll(mMeters);
    }

    public boolean checkMeters(String product)
    {
        // Only the first connected meter decides the result: if its name differs from product, the
        // method returns false without looking at later meters.
        for (int i=0; i<mMeters.size(); i++) {
            SpectrumMeter meter = mMeters.get(i);
            if (meter.isConnected()) {
                if (meter.getName().equals(product)) {
                    return true;
                }
                else
                    return false;
            }
        }
        return false;
    }

    public void resetMeters() {

        ArrayList<SpectrumMeter> newMeters = new ArrayList<>();

        for (int i=0; i<mMeters.size(); i++) {
            SpectrumMeter meter = mMeters.get(i);
            if (meter.isConnected())
                newMeters.add(meter);
        }

        mMeters = newMeters;
    }

    public SpectrumMeter currentMeter() {
        for (SpectrumMeter meter : mMeters) {
            if (meter.isConnected())
                return meter;
        }
        return null;
    }

    public void setBluetoothSetting(boolean b) { mIsSetting = b; }

    public int getDiscoveredMetersCount() {
        return mMeters.size();
    }

    public SpectrumMeter getMeterAt(int index) {
        return mMeters.get(index);
    }

    public void removeMeterAt(int index) {
        mMeters.remove(index);
    }

    public ManagerState getState() { return mManagerState; }

    public void checkBluetooth()
    {
        // if we have bluetooth
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //check bluetooth is ON
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
        {
            // A missing adapter and a disabled one both map to NotAuthorized, which blocks
            // startScanning and stopScanning until checkBluetooth runs again with the radio on.
            mManagerState = ManagerState.NotAuthorized;
        }
        else
        {
            mManagerState = ManagerState.PoweredOn;
        }
    }

    private Runnable checkStopScan = new Runnable() {
        @Override
        public void run() {
            // keep scanning until at least one meter has been found
            if (mMeters.size() == 0) {
               // Re-posts itself, so while no meter is found the scan keeps running and this check
               // repeats every 15 seconds.
               mHandler.postDelayed(this, 15000);
            }
            else {
                S.meterManager.stopScanning();
            }
        }
    };

    public void startScanning()
    {
        if (mManagerState != ManagerState.PoweredOn)
            return;

        if (mIsScanning)
            return;

        Log.d("yc", "Start Scanning");

        // On API levels above KitKat the scan is limited to devices advertising the spectrometer
        // service UUID; older levels scan everything and rely on the name filter in the callback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            UUID[] serviceUUIDs = new UUID[]{SpectrumMeter.ASENSETEK_SPECTROMETER_SERVICE};
            mIsScanning = true;
            mBluetoothAdapter.startLeScan(serviceUUIDs, LeScanCallback);
        }
        else {
            mIsScanning = true;
            mBluetoothAdapter.startLeScan(LeScanCallback);
        }

        // Starts the 15-second check loop; a second startScanning while scanning returns early, so
        // only one loop is posted per scan.
        mHandler.postDelayed(checkStopScan, 15000);
    }

    public void stopScanning()
    {
        if (mManagerState != ManagerState.PoweredOn)
            return;

        if (!mIsScanning)
            return;

        Log.d("yc", "Stop Scanning");

        mIsScanning = false;

        mBluetoothAdapter.stopLeScan(LeScanCallback);
    }

    private BluetoothAdapter.LeScanCallback LeScanCallback =
            new BluetoothAdapter.LeScanCallback()
            {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] record)
                {
                    String name = device.getName();

                    //check Spectrometers
                    if (name == null || ((!name.startsWith("ALP")) && (!name.startsWith("LPP")) && (!name.startsWith("LPH"))))
                    {
                        Log.d("yc", "Scanned Unknown Device " + name);
                        return;
                    }

                    SpectrumMeter met = new SpectrumMeter(mCtx, device);
                    // contains relies on SpectrumMeter.equals, so whether a repeated advertisement
                    // from the same device is recognized depends on how that class compares
                    // meters; a new object is built for every advertisement either way.
                    if (!mMeters.contains(met))
                    {
                        Log.d("yc", "Add new device " + name + " Post notification");
                        mMeters.add(met);
                        postLocalNotification(NOTIF_MANAGER_METERS_UPDATED);
                    }
                    mIsResult = true;
                }
            };

}
