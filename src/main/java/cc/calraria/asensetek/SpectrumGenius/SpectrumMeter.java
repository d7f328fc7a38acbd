/*
 * Drives a Bluetooth LE spectrometer through Android's GATT API: it connects, loads calibration
 * and dark-pattern data, runs background (backlight) captures and measurements, and turns raw
 * pixel counts into a stored Measurement. GATT operations go onto three queues that
 * checkBluetoothCommand drains one at a time, and each GATT completion callback calls it again to
 * issue the next operation. mCurrentOperation is the shared state that decides what each incoming
 * spectrum frame, read or write result means next, and public calls refuse to start while it is
 * not OperationTypeNone. Calibration either comes from a per-device file in external storage or
 * streams from the meter as irradiance notifications, and is then written to that file for later
 * connects. Results reach callers as CompletionHandler calls posted to the Handler passed into the
 * most recent public call.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GATT callbacks arrive on a thread other than the caller's, so completion results are mostly
 * posted through mHandler; the one exception is the Saturated error, which onError reports
 * straight from the callback thread.
 */
public class SpectrumMeter {
  public static final String TAG = "SGM";

  private BluetoothDevice mBluetoothDevice = null;
  /**
   * Ready, Connecting or Connected; a STATE_CONNECTED event is acted on only while this is
   * Connecting.
   */
  private ConnectStatus mConnectStatus;

  private BluetoothGatt mBluetoothGatt;
  /**
   * Set true when the link comes up and again once the connection protocol completes; public
   * operations check it before touching the GATT.
   */
  private boolean mIsConnected = false;
  /**
   * True only after ConnectSuccessAction has run, meaning the calibration parameters are loaded.
   */
  private boolean mIsInited = false;

  /**
   * Holds one spectrum frame: each notification chunk fills 8 entries at chunkIndex * 8, and a
   * chunk equal to mChunkStart allocates a fresh array first.
   */
  private short mHardwarePixelData[] = null;
  /**
   * Irradiance packets write 4 floats each at packet offset * 4. Indices 401 to 415 and 1011 to
   * 1014 carry settings that irradianceDataFormat decodes, and index 1000 is checked by
   * readBatteryLevel.
   */
  private float mIrradianceData[] = null;
  /**
   * Eight non-linearity coefficients: NL_A fills entries 0 to 3 and NL_B fills 4 to 7.
   */
  private float mNlCoef[] = null;
  /**
   * Wavelength polynomial coefficients: COEF_A fills entries 0 to 3 and COEF_B fills 4 and 5. Only
   * entries 0 to 5 are used in the polynomial, although all 8 are saved to the profile file.
   */
  private float mWlCoef[] = null;
  private long mIrradianceReceiveLastTime = 0;
  private long mIrradianceReceiveTimeWait = 0;
  /**
   * Offset byte of the most recent irradiance packet. The watchdog compares it across checks to
   * detect a stalled transfer.
   */
  private int mIrradianceReceiveCount = 0;
  /**
   * Read from mIrradianceData[405]; irradianceDataFormat replaces any value outside 3000 to 4095
   * with MAX_LIGHT_LEVEL.
   */
  private int mSaturationValue = 0;
  private int mShiftPixel = 0;        //Shift Pixel
  /**
   * Pixel range read from the meter or the profile file; chunk indices are these divided by 8.
   */
  private int mPixelStart = 0;
  private int mPixelEnd = 0;
  private float mLuxMultiplier = 0;

  /**
   * Chunk index that starts a new frame; chunk at index mReChunkEnd, not mChunkEnd, ends it.
   */
  private int mChunkStart = 0;
  private int mChunkEnd = 0;
  private boolean mSpectrumSaturateStatus = false;
  /**
   * Set true as soon as backlightSubtract starts a capture and cleared only by
   * resetBacklightSubtractionData or the setter; when true, onMeasuringDoneWithIntegrationTime
   * subtracts a stored background.
   */
  private boolean mHasBackgroundSpectrum = false;
  /**
   * Reported in the disconnect broadcast so listeners can tell a requested disconnect from a
   * dropped link; it is cleared after each broadcast.
   */
  private boolean mClientDisconnect = false;

  private int mLastIntegrationTime = 0;
  /**
   * Counts the three passes of an auto-time background capture: 0 for the auto frame (time A), 1
   * for time B, 2 for time C, then back to 0.
   */
  private int mBacklightMeasuringPass = 0;
  /**
   * Background frame from an explicit-time capture, used unchanged for explicit-time measurements.
   */
  private short mBacklightPixelData[] = null;
  private short mBacklightPixelDataA[] = null;
  private short mBacklightPixelDataB[] = null;
  private short mBacklightPixelDataC[] = null;
  /**
   * Copy of whichever background frame the last processed measurement used;
   * getBackgroundSpectrumListData exports it.
   */
  private short mBacklightData[] = null;

  /**
   * Integration times for the three auto background frames: A is what the meter chose, and B and C
   * are derived from A in onCharacteristicRead.
   */
  private int mBacklightTimeA = 0;
  private int mBacklightTimeB = 0;
  private int mBacklightTimeC = 0;
  private int mBacklightMaxCount = 0;

  private short mFlickerData[] = null;

  private int mBatteryIndex = 0;
  private int mBatteryLevel = 0;
  /**
   * From mIrradianceData[410]; selects the threshold table in getBatterySuffix.
   */
  private int mBatteryRangeType;
  private String mHWVersion = "";
  private String mFWVersion = "";
  private String mDeviceName;
  /**
   * Key of the state machine: every frame, integration-time read and integration-time write result
   * is interpreted according to this value, and it must return to OperationTypeNone before another
   * public operation can start.
   */
  private OpeartionType mCurrentOperation = OpeartionType.OperationTypeNone;
  /**
   * Set only by irradianceDataFormat; measurement, background and read calls report NotInited
   * until it is true.
   */
  private boolean mAllParamsRead = false;
  /**
   * Set when services are discovered; a further STATE_CONNECTED event while it is true is ignored,
   * so service discovery does not start twice.
   */
  private boolean mIsPerformingConnectiongProtocol = false;
  /**
   * 1000 shorts filled by irradiance packets with offsets 125 to 249, which carry 8 values each
   * (125 × 8 = 1000).
   */
  private short mDarkPattern[] = null;
  /**
   * Counts reconnect attempts after an early drop. connect() does not reset it, so at most one
   * retry happens per instance.
   */
  private int mConnectTimes = 0;

  private Context mCtx;
  /**
   * Each callback field is single-shot: it is invoked once and then set to null, and a null field
   * means nothing is pending.
   */
  private CompletionHandler<Void> mConnectionCompletionCallback;
  private CompletionHandler<Integer> mParameterReadCompletionCallback;
  private CompletionHandler<Void> mBacklightSubtractionCompletionCallback;
  private CompletionHandler<Measurement> mMeasurementCompletionCallback;
  /**
   * Pending GATT operations. checkBluetoothCommand serves descriptor writes first, then reads,
   * then characteristic writes, one operation per call.
   */
  private BlockingQueue<BluetoothGattCharacteristic> mReadCharacteristicQueue;
  private BlockingQueue<BluetoothGattCharacteristic> mWriteCharacteristicQueue;
  private BlockingQueue<BluetoothGattDescriptor> mWriteDescriptorQueue;

  /**
   * Replaced by every public call, so results are posted to the Handler of the latest caller.
   */
  private Handler mHandler;
  /**
   * Pre-test and baseline settings decoded from the irradiance data and passed to every
   * dark-pattern subtraction.
   */
  private int mPreTestMethod;
  private int mBaselineMethod;
  private float mdIrradiance;
  private int mBaselineStart, mBaselineEnd;

  /**
   * Index of the chunk that completes a frame. It can exceed mChunkEnd when the trigger asks the
   * meter to append extra chunks, such as the integration time, temperature and humidity, or
   * flicker samples.
   */
  private int mReChunkEnd = 0;
  private int mRePixelEnd = 0;
  /**
   * Trigger byte queued after an integration-time write succeeds for the explicit-time flows.
   */
  private byte mTriggerCmd;
  private boolean mShowTempHumidity;
  private float mTemperatureOffset;
  private float mHumidityOffset;
  private int mFlickerDarken;
  private boolean mShowFlicker;

  /**
   * Action of the local broadcast sent when the link drops outside the single connect retry.
   */
  public static final String NOTIF_METER_DISCONNECTED = "NOTIF_METER_DISCONNECTED";

  public static final UUID BTLE_BATTERY_SERVICE = UUID.fromString("0000e001-0000-1000-8000-00805f9b34fb");
  public static final UUID BTLE_BATTERY_LEVEL_CHR = UUID.fromString("0000e101-0000-1000-8000-00805f9b34fb");
  public static final UUID ASENSETEK_SPECTROMETER_SERVICE = UUID.fromString("dd080b1c-a6d3-4a2c-8297-752007e4bb78");
  public static final UUID ASENSETEK_PIXEL_RANGE_CHR = UUID.fromString("4ab3169b-2574-46a6-a421-fd544a25a8b4");
  public static final UUID ASENSETEK_TRIGGER_CHR = UUID.fromString("30695889-e774-419f-88dd-4a6580eae3cd");
  public static final UUID ASENSETEK_INTEGRATION_TIME_CHR = UUID.fromString("e4341f1d-80b3-4360-a882-da665284e9b3");
  public static final UUID ASENSETEK_OFFSET_CHR = UUID.fromString("b49c818a-bf20-4a0a-a3eb-60fb2571c54a");
  public static final UUID ASENSETEK_GAIN_CHR = UUID.fromString("d50aff01-a843-4a97-a4fc-73418dd79959");
  public static final UUID ASENSETEK_SPECTRUM_CHR = UUID.fromString("c53cc2ed-5bdb-4646-b11e-7de4e63668cc");
  public static final UUID ASENSETEK_FACTORY_PARAMETERS_SERVICE = UUID.fromString("fb0f3db3-5ec7-4bcd-9bbb-9049d38c298c");
  public static final UUID ASENSETEK_WL_RANGE_CHR = UUID.fromString("67d6caf4-6052-4d47-8ece-bf936f14c751");
  public static final UUID ASENSETEK_COEF_A_CHR = UUID.fromString("169fe3c6-d3e3-4fc8-b485-3ccac065908c");
  public static final UUID ASENSETEK_COEF_B_CHR = UUID.fromString("07f249c1-b094-4504-b372-ab541dff5f63");
  public static final UUID ASENSETEK_NL_A_CHR = UUID.fromString("3dc2f89b-4a6b-4131-93d6-5e3556e208cc");
  public static final UUID ASENSETEK_NL_B_CHR = UUID.fromString("83544f92-6a21-49cd-8254-9b4fbc59ee8e");
  public static final UUID ASENSETEK_GET_IRRADIANCE_CHR = UUID.fromString("a462ba1d-0f14-4c29-ba5b-6bef458237cf");
  public static final UUID ASENSETEK_IRRADIANCE_CHR = UUID.fromString("368a3057-3da1-4818-a20e-231b520d8b28");
  public static final UUID ASENSETEK_UPDATE_KEY_CHR = UUID.fromString("cac53a13-f6d9-45c9-8440-09ef7ac75589");

  /**
   * Client configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it makes the meter push
   * notifications for its characteristic.
   */
  public static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  /**
   * Peak count above which the light-level check stops and processes the short 4 ms frame as it
   * is.
   */
  private static final int MIN_SATURATION_VALUE = 3900;

  /**
   * 0 means the meter picks the integration time; any other requested value must lie in 6 to
   * 16000, so 5 is rejected and 6 accepted.
   */
  public static final int AUTO_INTEGRATION_TIME = 0;
  public static final int MIN_INTEGRATION_TIME = 6;
  public static final int MAX_INTEGRATINO_TIME = 16000;

  /**
   * Interval of the irradiance watchdog, in milliseconds.
   */
  private static final int IRRADIANCE_RECEIVE_TIMEOUT = 2000; // milliseconds
  /**
   * Offset byte of the final irradiance packet; its arrival marks the transfer complete.
   */
  private static final int MAX_IRRADIANCE_PACKET = 255;
  private static final int MAX_LIGHT_LEVEL = 3900;
  /**
   * A measurement whose lux is below this is still stored but reported with MeasureTooLower.
   */
  private static final int MIN_LUX = 50;

  /**
   * Delivered with every completion; None means success. A result can carry both data and an
   * error, as the measurement save step does.
   */
  public enum ErrCode {
    None,
    Unknown,
    HardwareFailure,
    BatteryLevelNotAvaliable,
    AnotherOperationInProgress,
    InvalidIntegrationTime,
    NotConnected,
    NotInited,
    Disconnected,
    BackgroundOverMeasure,
    MeasureTooLower,
    Saturated,
    LightLevelOverSpec,
    TimedOut
  }

  /**
   * Releases the GATT client and drops the callback object. disconnect() alone does not close the
   * client; the disconnected callback does that.
   */
  public void close() {
    if (mBluetoothGatt == null) {
      return;
    }

    mBluetoothGatt.close();
    mBluetoothGatt = null;
    gattCallback = null;
  }

  /**
   * Meters are equal when their device names match, which is also the key of the profile file.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SpectrumMeter) {
      return ((SpectrumMeter)obj).getName().equals(this.getName());
    }
    return super.equals(obj);
  }

  /**
   * The shown code only ever sets None and Complete.
   */
  public enum IrradianceReceiveStatus {
    None,
    Start,
    Fail,
    Half,
    Complete
  }

  public enum OpeartionType {
    OperationTypeNone,
    OperationTypeReadBatteryLevel,
    OperationTypeReadIntegrationTime,
    OperationTypeBackLightSubtractionWithExplicitIntegrationTime,
    OperationTypeBackLightSubtractionWithAutoIntegrationTime,
    OperationTypeMeasurementWithExplicitIntegrationTime,
    OperationTypeMeasurementWithAutoIntegrationTime,
    OperationTypeMeasurementWithAutoIntegrationTimeWithContinuous,
    OperationTypeReadParam,
    OperationTypeCheckLightLevel
  }

  public enum ConnectStatus {
    Ready,
    Connecting,
    Connected
  }

  /**
   * The device name is read once here; equality, isSensorBoard and error messages use this cached
   * copy.
   */
  public SpectrumMeter(Context ctx, BluetoothDevice device) {
    mBluetoothDevice = device;
    mCtx = ctx;
    mConnectStatus = ConnectStatus.Ready;
    mDeviceName = device.getName();
  }

  /**
   * onComplete carries errors as well as results, for example (null, NotConnected); onError is
   * used only for the Saturated report.
   */
  public interface CompletionHandler<T> {
    void onComplete(T result, ErrCode err);
    void onError(ErrCode err);
  }

  /**
   * Resets buffers and queues before connectGatt, because GATT callbacks can start as soon as it
   * returns and they use these arrays and queues. The operation is set to ReadParam so the first
   * complete spectrum frame after setup calls ConnectSuccessAction. The 30 s timeout is armed
   * first and cancelled by ConnectSuccessAction.
   */
  public void connect(Handler handler, CompletionHandler<Void> connectionCallback) {
    mHandler = handler;
    mConnectStatus = ConnectStatus.Connecting;
    mHardwarePixelData = new short[1024];
    mIrradianceData = new float[1024];
    mNlCoef = new float[8];
    mWlCoef = new float[8];
    mDarkPattern = new short[1000];
    for (int i = 0; i < 1000; i++)
      mDarkPattern[i] = 0;

    mReadCharacteristicQueue = new LinkedBlockingQueue<BluetoothGattCharacteristic>();
    mWriteCharacteristicQueue = new LinkedBlockingQueue<BluetoothGattCharacteristic>();
    mWriteDescriptorQueue = new LinkedBlockingQueue<BluetoothGattDescriptor>();

    mIrradianceReceiveCount = 0;
    mIrradianceReceiveStatus = IrradianceReceiveStatus.None;
    mIsPerformingConnectiongProtocol = false;
    mConnectionCompletionCallback = connectionCallback;

    Log.d(TAG, "Connecting to " + getName());
    mCurrentOperation = OpeartionType.OperationTypeReadParam;
    mHandler.postDelayed(connectionTimeoutRunnable, 30 * 1000);
    mBluetoothGatt = mBluetoothDevice.connectGatt(mCtx, false, gattCallback);
  }

  /**
   * Requests the disconnect and marks it as client-initiated. The STATE_DISCONNECTED callback then
   * broadcasts and closes the GATT object, unless that callback arrives while still Connecting on
   * the first attempt.
   */
  public void disconnect() {
    if (mBluetoothGatt != null) {
      mClientDisconnect = true;
      mBluetoothGatt.disconnect();
      mBluetoothGatt = null;
    }

    mConnectStatus = ConnectStatus.Ready;
    mIsConnected = false;
    mIsInited = false;
  }

  public boolean isConnected() {
    return mIsConnected;
  }

  public boolean isInited() {
    return mIsInited;
  }

  /**
   * Returns the raw reading from the battery characteristic; getBatterySuffix maps it to a
   * percentage step.
   */
  public int getBatteryLevel() {
    return mBatteryLevel;
  }
  public String getHWVersion() {
    return mHWVersion;
  }
  public String getFWVersion() {
    return mFWVersion;
  }

  public String getName() {
    return  mDeviceName;
  }

  public boolean getHasBackgroundSpectrum() {
    return mHasBackgroundSpectrum;
  }

  public void setHasBackgroundSpectrum(boolean value) {
    mHasBackgroundSpectrum = value;
  }

  /**
   * Boards whose name starts with "LPP" are the only ones allowed to report temperature, humidity
   * and flicker in takeMeasurement.
   */
  public boolean isSensorBoard() {
    if (mDeviceName.startsWith("LPP")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Maps a raw battery reading to 0, 25, 50, 75 or 100 by finding the first threshold it falls
   * below. Types 14 and 20 use {0, 1850, 2000, 2150}; any other type uses {1780, 1800, 1850,
   * 1900}. Example: type 14 with reading 1900 is below 2000 but not 1850, giving 50; type 3 with
   * reading 1790 gives 25. hwVersion does not affect the result.
   */
  public int getBatterySuffix(String hwVersion, int type, int batteryLevel) {
    int counts[];

    if (type == 14) {
      counts = new int[]{0, 1850, 2000, 2150};
    }
    else if (type == 20) {
      counts = new int[]{0, 1850, 2000, 2150};
    }
    else {
      counts = new int[]{1780, 1800, 1850, 1900};
    }

    if (batteryLevel < counts[0]) {
      return 0;
    }
    else if (batteryLevel < counts[1]) {
      return 25;
    }
    else if (batteryLevel < counts[2]) {
      return 50;
    }
    else if (batteryLevel < counts[3]) {
      return 75;
    }
    else {
      return 100;
    }
  }

  /**
   * Finds the pixel range used for baseline levelling from the polynomial wl(j) = c0 + c1·j + … +
   * c5·j⁵. The forward scan picks the first pixel above 250 and the backward scan picks the last
   * pixel below 300. If neither is found, the defaults 20 and 30 stay. Example: with c0 = 200, c1
   * = 1 and the rest 0, start becomes 51 and end becomes 99 for mPixelEnd 799.
   */
  public void setBaselineWavelength() {
    mBaselineStart = 20;
    mBaselineEnd = 30;

    double thisWl = mWlCoef[0];
    for (int j = 0; j < mPixelEnd; j++) {
      double lastWl = thisWl;
      double iterator = j;
      thisWl = mWlCoef[0] + mWlCoef[1] * iterator + mWlCoef[2] * iterator * iterator + mWlCoef[3] * iterator * iterator * iterator + mWlCoef[4] * iterator * iterator * iterator * iterator + mWlCoef[5] * iterator * iterator * iterator * iterator * iterator;

      // A falling wavelength is forced to 0, so a pixel on a decreasing part of the curve cannot
      // pass the 250 test.
      if (j > 0) {
        if ((thisWl - lastWl) < 0)
          thisWl = 0;
      }

      if (thisWl > 250) {
        mBaselineStart = j;
        break;
      }
    }

    // The backward scan stops at pixel 1, so pixel 0 is never chosen as the end.
    for (int j = mPixelEnd; j > 0; j--) {
      double iterator = j;
      thisWl = mWlCoef[0] + mWlCoef[1] * iterator + mWlCoef[2] * iterator * iterator + mWlCoef[3] * iterator * iterator * iterator + mWlCoef[4] * iterator * iterator * iterator * iterator + mWlCoef[5] * iterator * iterator * iterator * iterator * iterator;
      if (thisWl < 300) {
        mBaselineEnd = j;
        break;
      }
    }
  }

  /**
   * Exports the last used background frame as 401 one-key objects: entry i holds mBacklightData[i]
   * under the key i + 380, giving keys "380" to "780". It returns null until a measurement has
   * used a background.
   */
  public JSONArray getBackgroundSpectrumListData() throws JSONException {
    if (mBacklightData == null) {
      return null;
    }

    JSONArray jSpectrumDataArray = new JSONArray();
    JSONObject jSpectrumData;

    double dataMulti[] = new double[401];

    for (int i = 0; i < 401; i++) {
      jSpectrumData = new JSONObject();
      dataMulti[i] = mBacklightData[i];
      jSpectrumData.put(String.valueOf(i + 380), dataMulti[i]);
      jSpectrumDataArray.put(jSpectrumData);
    }

    return jSpectrumDataArray;
  }

  /**
   * Fires 30 s after connect() unless ConnectSuccessAction removed it first. A still-pending
   * connection callback means the protocol never finished, so it reports NotInited and disconnects
   * on the UI thread of the current activity.
   */
  private Runnable connectionTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      Log.d(TAG, "Connection timeout fired");
      if (mConnectionCompletionCallback != null) {
        Log.e(TAG, "Connection failed, report timeout");
        mConnectionCompletionCallback.onComplete(null, ErrCode.NotInited);
        mConnectionCompletionCallback = null;
        SpectrumGeniusApplication.getCurrentActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            disconnect();
          }
        });
      } else {
        Log.d(TAG, "Connection succeeded");
      }
    }
  };

  /**
   * Android GATT runs one operation at a time, so this issues at most one. Each completion
   * callback calls it again to move to the next queued item. Because size() is checked under this
   * lock first, take() returns at once. Descriptor writes go first, so notifications are enabled
   * before any read or write that produces them.
   */
  synchronized private void checkBluetoothCommand() {
    if (mWriteDescriptorQueue.size() > 0) {
      BluetoothGattDescriptor descriptor = null;
      try {
        descriptor = mWriteDescriptorQueue.take();
        mBluetoothGatt.writeDescriptor(descriptor);
      } catch (InterruptedException e) {
        Log.d(TAG, "InterruptedException mWriteDescriptorQueue " + e.getMessage());
      }
    } else if (mReadCharacteristicQueue.size() > 0) {
      BluetoothGattCharacteristic chr = null;
      try {
        chr = mReadCharacteristicQueue.take();
        mBluetoothGatt.readCharacteristic(chr);
      } catch (InterruptedException e) {
        Log.d(TAG, "InterruptedException mReadCharacteristicQueue " + e.getMessage());
      }
    } else if (mWriteCharacteristicQueue.size() > 0) {
      BluetoothGattCharacteristic chr = null;
      try {
        chr = mWriteCharacteristicQueue.take();
        // Starts the watchdog and the receive timer just before the irradiance request goes out,
        // so the 2 s checks measure the packet stream that follows.
        if (chr.getUuid().equals(ASENSETEK_GET_IRRADIANCE_CHR)) {
          mHandler.postDelayed(irradianceReceiveCheckRunnable, IRRADIANCE_RECEIVE_TIMEOUT);
          mIrradianceReceiveTimeWait = 0;
          mIrradianceReceiveLastTime = System.currentTimeMillis();
          mBluetoothGatt.writeCharacteristic(chr);
        } else {
          mBluetoothGatt.writeCharacteristic(chr);
        }
      } catch (InterruptedException e) {
        Log.d(TAG, "InterruptedException mWriteCharacteristicQueue " + e.getMessage());
      }
    }
  }

  /**
   * Finishes the connect protocol from either the live spectrum frame or the cached profile file.
   * The timeout is cancelled first so it cannot report a failure after success. Nothing is done if
   * no connection callback is pending.
   */
  private void ConnectSuccessAction() {
    mHandler.removeCallbacks(connectionTimeoutRunnable);

    if (mConnectionCompletionCallback != null) {
      mCurrentOperation = OpeartionType.OperationTypeNone;
      mIsInited = true;
      mIsPerformingConnectiongProtocol = false;

      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mConnectionCompletionCallback.onComplete(null, ErrCode.None);
          mConnectionCompletionCallback = null;
          mIsConnected = true;
        }
      });
    }
  }

  /**
   * Every transition of the protocol starts from one of these callbacks. Each handler updates
   * state from the result, may enqueue follow-up operations, and then calls checkBluetoothCommand
   * to keep the queue moving.
   */
  private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      if (mBluetoothDevice == null) return;

      // Only the first STATE_CONNECTED of a connect attempt counts; repeats while already
      // connected or mid-protocol are dropped, so services are discovered once.
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        if (mConnectStatus != ConnectStatus.Connecting)
          return;
        else if ((mIsConnected) || (mIsPerformingConnectiongProtocol)) {
          return;
        }

        mConnectStatus = ConnectStatus.Connected;
        mIsConnected = true;
        mIsInited = false;

        Log.d(TAG, "Is connected to " + getName() + " Now poll for services");

        try {
          // These sleeps block the GATT callback thread for a total of one second around the
          // discovery request.
          Thread.sleep(400);
          mBluetoothGatt.discoverServices();
          Thread.sleep(600);
        } catch (Exception e) {
          Log.d("pc", "sleep error");
        }

      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        // A drop during the first connect attempt gets exactly one retry. disconnect() clears the
        // flags and the old client is closed before a new connectGatt with the same callback; the
        // status is then restored to Connecting so the next STATE_CONNECTED is accepted.
        if ((mConnectStatus == ConnectStatus.Connecting) && (mConnectTimes < 1)) {
          Log.d("ASLib/SGM", "second connect");
          disconnect();
          gatt.close();
          // The retry is still this connect: not a disconnect the client asked for.
          mClientDisconnect = false;
          mConnectStatus = ConnectStatus.Connecting;
          mBluetoothGatt = mBluetoothDevice.connectGatt(mCtx, false, gattCallback);
          mConnectTimes++;
        } else {
          // Any other drop is final: listeners get the broadcast, and a pending connect or
          // measurement is completed with Disconnected on the handler thread before the client is
          // closed.
          Intent intent = new Intent(NOTIF_METER_DISCONNECTED);
          intent.putExtra("clientDisconnect", mClientDisconnect);
          intent.putExtra("isConnecting", mIsPerformingConnectiongProtocol);
          LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
          mClientDisconnect = false;
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              if (mConnectionCompletionCallback != null) {
                mConnectionCompletionCallback.onComplete(null, ErrCode.Disconnected);
                mConnectionCompletionCallback = null;
              }

              if (mMeasurementCompletionCallback != null) {
                mMeasurementCompletionCallback.onComplete(null, ErrCode.Disconnected);
                mMeasurementCompletionCallback = null;
              }
            }
          });

          Log.d(TAG, "Is disconnected");
          mIsConnected = false;
          mConnectStatus = ConnectStatus.Ready;
          gatt.close();
        }
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      // Builds the whole connect protocol as queued operations and starts the queue. Because of
      // queue priority the order on the wire is: notification descriptors, then the reads, then
      // the writes. The GET_IRRADIANCE write completes without calling checkBluetoothCommand, so
      // the final integration-time write waits until irradiance packet 255 restarts the queue. A
      // successful write of that time in the ReadParam state then sends trigger 1, and the
      // resulting frame finishes the connection.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        BluetoothGattCharacteristic chr;
        mAllParamsRead = false;
        mIsPerformingConnectiongProtocol = true;
        try {
          Thread.sleep(1200);
        } catch (Exception e) {
        }
        chr = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_SPECTRUM_CHR);
        mBluetoothGatt.setCharacteristicNotification(chr, true);
        BluetoothGattDescriptor configDescriptor = chr.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
        configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mWriteDescriptorQueue.add(configDescriptor);
        // IsIrradianceFileExist also applies a cached profile and completes the connection, so in
        // that branch only the update key and the integration time are sent.
        if (!IsIrradianceFileExist()) {
          Log.d("yc", "input get irradiance ");
          chr = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_PIXEL_RANGE_CHR);
          mReadCharacteristicQueue.add(chr);
          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_COEF_A_CHR);
          mReadCharacteristicQueue.add(chr);
          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_COEF_B_CHR);
          mReadCharacteristicQueue.add(chr);
          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_NL_A_CHR);
          mReadCharacteristicQueue.add(chr);
          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_NL_B_CHR);
          mReadCharacteristicQueue.add(chr);
          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_UPDATE_KEY_CHR);
          // The key value is sent unchanged on both branches.
          ByteBuffer buff = ByteBuffer.allocate(4).putInt(0x03FE0100).order(ByteOrder.LITTLE_ENDIAN);
          byte key_byte[] = buff.array();
          chr.setValue(key_byte);
          mWriteCharacteristicQueue.add(chr);
          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_IRRADIANCE_CHR);
          mBluetoothGatt.setCharacteristicNotification(chr, true);
          configDescriptor = chr.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
          configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          mWriteDescriptorQueue.add(configDescriptor);

          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_GET_IRRADIANCE_CHR);
          byte val[] = new byte[1];
          val[0] = 'e';
          chr.setValue(val);
          mWriteCharacteristicQueue.add(chr);
        } else {
          chr = getCharacteristic(ASENSETEK_FACTORY_PARAMETERS_SERVICE, ASENSETEK_UPDATE_KEY_CHR);
          ByteBuffer buff = ByteBuffer.allocate(4).putInt(0x03FE0100).order(ByteOrder.LITTLE_ENDIAN);
          byte key_byte[] = buff.array();
          chr.setValue(key_byte);
          mWriteCharacteristicQueue.add(chr);
        }
        // Writes AUTO_INTEGRATION_TIME + 10, which is 10, as the last step of the connect
        // protocol.
        ByteBuffer bb = ByteBuffer.allocate(2).putShort((short) (AUTO_INTEGRATION_TIME + 10)).order(ByteOrder.LITTLE_ENDIAN);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        chr = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
        chr.setValue(bb.array());
        mWriteCharacteristicQueue.add(chr);
        checkBluetoothCommand();
      } else {
        Log.d(TAG, "onServicesDiscovered received: " + status);
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      final UUID uuid = characteristic.getUuid();
      Log.d(TAG, "onCharacteristicRead " + uuid);

      if (uuid.equals(ASENSETEK_PIXEL_RANGE_CHR)) {
        ByteBuffer buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        // Two little-endian shorts: first pixel, then last pixel. Example: 0 and 799 give chunks 0
        // and 99.
        mPixelStart = buff.getShort();
        mPixelEnd = buff.getShort();
        mChunkStart = mPixelStart / 8;
        mChunkEnd = mPixelEnd / 8;
      } else if (uuid.equals(ASENSETEK_COEF_A_CHR)) {
        ByteBuffer buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
          float fw = buff.getFloat();
          mWlCoef[i] = fw;
        }
      } else if (uuid.equals(ASENSETEK_COEF_B_CHR)) {
        ByteBuffer buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 2; i++) {
          float fw = buff.getFloat();
          mWlCoef[i+4] = fw;
        }

        // COEF_B completes the polynomial, so the baseline range and the processor's wavelength
        // table can only be built at this point.
        setBaselineWavelength();
        SpectrumDataProcessor.SetWavelength(mWlCoef, mPixelEnd + 1);
      } else if (uuid.equals(ASENSETEK_NL_A_CHR)) {
        ByteBuffer buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
          float fw = buff.getFloat();
          mNlCoef[i] = fw;
        }
      } else if (uuid.equals(ASENSETEK_NL_B_CHR)) {
        ByteBuffer buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        Log.d(TAG, "Value is " + buff);
        for (int i = 0; i < 4; i++) {
          float fw = buff.getFloat();
          mNlCoef[i+4] = fw;
        }
      } else if (uuid.equals(BTLE_BATTERY_LEVEL_CHR)) {
        ByteBuffer buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        mBatteryLevel = buff.getShort();
        if (mParameterReadCompletionCallback != null) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              int suffix = getBatterySuffix(mHWVersion, mBatteryRangeType, mBatteryLevel);
              mParameterReadCompletionCallback.onComplete(suffix, ErrCode.None);
              mParameterReadCompletionCallback = null;
            }
          });
        }
        mCurrentOperation = OpeartionType.OperationTypeNone;
        Log.d(TAG, "Battery level " + mBatteryLevel);
      } else if (uuid.equals(ASENSETEK_INTEGRATION_TIME_CHR)) {
        ByteBuffer buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        final short integrationTime = buff.getShort();
        Log.d(TAG, "Integration time is " + integrationTime);
        // Reading the integration time serves three flows: an explicit read returns it, an auto
        // measurement stores it, and pass 1 of an auto background capture uses it as time A.
        if (mCurrentOperation == OpeartionType.OperationTypeReadIntegrationTime) {
          if (mParameterReadCompletionCallback != null) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                mParameterReadCompletionCallback.onComplete((int) integrationTime, ErrCode.None);
                mParameterReadCompletionCallback = null;
              }
            });
          }
          mCurrentOperation = OpeartionType.OperationTypeNone;
        }
        else if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime) {
          // Stores the time the meter chose, then writes 10 back. When that write succeeds,
          // onCharacteristicWrite calls onMeasuringDoneWithIntegrationTime with this stored time.
          mLastIntegrationTime = integrationTime;
          ByteBuffer bb = ByteBuffer.allocate(2).putShort((short) (AUTO_INTEGRATION_TIME + 10)).order(ByteOrder.LITTLE_ENDIAN);
          BluetoothGattCharacteristic chrWrite = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
          chrWrite.setValue(bb.array());
          mWriteCharacteristicQueue.add(chrWrite);
        }
        else if (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithAutoIntegrationTime) {
          // Pass 1 of the background capture: the frame taken at the meter's own time A is
          // dark-subtracted and kept as background A.
          mBacklightTimeA = integrationTime;

          mHardwarePixelData = SpectrumDataProcessor.SubDarkPatternAndLevel(mHardwarePixelData, mPixelEnd + 1, mBaselineMethod, mBaselineStart, mBaselineEnd,
                  mDarkPattern, mBacklightTimeA, mPreTestMethod);

          mBacklightPixelDataA = mHardwarePixelData.clone();

          // Derives the two shorter background times from A. A = 10 gives C = 6 and B = 8. A = 100
          // gives C = 20 and B = 60. A = 500 gives C = 20 and B = 50. A = 2000 gives C = 20 and B
          // = 200.
          if (mBacklightTimeA < 20) {
            mBacklightTimeC = 6;
            mBacklightTimeB = (mBacklightTimeA + mBacklightTimeC) / 2;
          } else {
            mBacklightTimeC = 20;
            if (mBacklightTimeA > 1000) {
              mBacklightTimeB = 200;
            }
            else if (mBacklightTimeA < 200) {
              mBacklightTimeB = (mBacklightTimeA + mBacklightTimeC) / 2;
            } else{
              mBacklightTimeB = mBacklightTimeA / 10;
            }
          }

          // The byte order is set before putShort, so B goes out little-endian, low byte first,
          // like the hand-built arrays elsewhere. When the write succeeds, onCharacteristicWrite
          // queues mTriggerCmd to take the pass-2 frame.
          ByteBuffer bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)mBacklightTimeB);
          bb.order(ByteOrder.LITTLE_ENDIAN);

          BluetoothGattCharacteristic chrInt = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
          chrInt.setValue(bb.array());
          mWriteCharacteristicQueue.add(chrInt);
        }
      }
      checkBluetoothCommand();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      checkBluetoothCommand();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      final UUID uuid = characteristic.getUuid();
      Log.d(TAG, "onCharacteristicWrite " + uuid + " status=" + status);

      if (uuid.equals(ASENSETEK_TRIGGER_CHR) || uuid.equals(ASENSETEK_GET_IRRADIANCE_CHR)) {
        // Trigger or irradiance request sent, nothing to check here
        return;
      } else if (uuid.equals(ASENSETEK_INTEGRATION_TIME_CHR)) {
        // A non-zero status is a GATT failure: the background or measurement callback gets Unknown
        // and the operation ends, so a new call can start.
        if (status > 0) {
          if ((mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithAutoIntegrationTime) || (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithExplicitIntegrationTime)) {
            if (mBacklightSubtractionCompletionCallback != null) {
              mBacklightSubtractionCompletionCallback.onComplete(null, ErrCode.Unknown);
              mBacklightSubtractionCompletionCallback = null;
            }
          } else {
            if (mMeasurementCompletionCallback != null) {
              mMeasurementCompletionCallback.onComplete(null, ErrCode.Unknown);
              mMeasurementCompletionCallback = null;
            }
          }
          mCurrentOperation = OpeartionType.OperationTypeNone;
        }
        else {
          // After a successful integration-time write, this chooses the trigger. Explicit flows
          // send the saved mTriggerCmd. ReadParam and the light check send 1. An auto measurement
          // has already captured its frame and goes straight to processing, and any other state
          // sends nothing.
          byte nextCommand = 1;
          boolean doWrite = true;
          Log.d(TAG, "mCurrentOperation=" + String.valueOf(mCurrentOperation));
          if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime) {
            nextCommand = mTriggerCmd;
          }
          else if (mCurrentOperation == OpeartionType.OperationTypeReadParam) {
            // default trigger command
          }
          else if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime) {
            onMeasuringDoneWithIntegrationTime(mLastIntegrationTime);
            doWrite = false;
          }
          else if(mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithExplicitIntegrationTime) {
            nextCommand = mTriggerCmd;
          }
          else if (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithAutoIntegrationTime) {
            nextCommand = mTriggerCmd;
          }
          else if(mCurrentOperation == OpeartionType.OperationTypeCheckLightLevel) {
            nextCommand = 1;
          }
          else {
            doWrite = false;
          }
          if (doWrite) {
            BluetoothGattCharacteristic chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_TRIGGER_CHR);
            byte[] cmdarray = new byte[1];
            cmdarray[0] = nextCommand;
            chrTrigger.setValue(cmdarray);
            mWriteCharacteristicQueue.add(chrTrigger);
          }
        }
      }
      checkBluetoothCommand();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      final UUID uuid = characteristic.getUuid();
      if (uuid.equals(ASENSETEK_IRRADIANCE_CHR)) {
        mIrradianceReceiveLastTime = System.currentTimeMillis();
        byte regDat[] = characteristic.getValue();

        ByteBuffer buf = ByteBuffer.wrap(regDat);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Offsets 125 to 249 carry dark-pattern shorts; all other offsets carry floats. Example:
        // offset 126 fills dark pattern 8 to 15, while offset 100 fills irradiance 400 to 403 and
        // offset 255 fills 1020 to 1023.
        int offset = 0xFF & regDat[16];
        Log.d(TAG, "Raw irradiance " + offset);
        mIrradianceReceiveCount = offset;
        if ((offset >= 125) && (offset < 250)) {
          //Dark pattern
          for (int pos = 0; pos < 8; pos++) {
            short fw = buf.getShort();
            mDarkPattern[(offset - 125) * 8 + pos] = fw;
          }
        }
        else {
          for (int pos = 0; pos < 4; pos++) {
            Float fw = buf.getFloat();
            mIrradianceData[offset * 4 + pos] = fw;
          }
        }

        // Packet 255 ends the transfer: the settings are decoded, the profile is saved for the
        // next connect, and the queue waiting since the irradiance request is restarted.
        if ((mIrradianceReceiveCount == MAX_IRRADIANCE_PACKET)) {
          mIrradianceReceiveStatus = IrradianceReceiveStatus.Complete;
          irradianceDataFormat();
          saveMeterProfile();

          checkBluetoothCommand();
        }
      } else if (uuid.equals(ASENSETEK_SPECTRUM_CHR)) {
        ByteBuffer buff;
        buff = ByteBuffer.wrap(characteristic.getValue());
        buff.order(ByteOrder.LITTLE_ENDIAN);
        int chunkIndex = (0xFF & buff.get(16));
        if (chunkIndex == mChunkStart) {
          mHardwarePixelData = new short[1024];
          Log.d(TAG, "Start Reading Measurment");
          mSpectrumSaturateStatus = false;
        }

        Log.d(TAG, "Read spectrum chunk " + chunkIndex + " " + mChunkEnd);
        for (int j = 0; j < 8; j++) {
          short sv = buff.getShort();
          mHardwarePixelData[chunkIndex * 8 + j] = sv;
        }
        // Once the last expected chunk arrives, the frame is complete. Its peak over the sensor
        // pixels is checked against 4000 before the frame is used.
        if (chunkIndex == mReChunkEnd) {
          int maxpixel = 0;
          for (int j = 0; j < mPixelEnd; j++) {
            maxpixel = java.lang.Math.max(mHardwarePixelData[j], maxpixel);
          }
          if (maxpixel > 4000) {
            // onError is called directly on the callback thread; the frame is still processed
            // below.
            if ((mCurrentOperation == OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime) || (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime)) {
              mMeasurementCompletionCallback.onError(ErrCode.Saturated);
            } else if (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithExplicitIntegrationTime) {
              mBacklightSubtractionCompletionCallback.onError(ErrCode.Saturated);
            }
          }

          // An explicit-time background is a single frame, so it is stored and the capture
          // completes here.
          if (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithExplicitIntegrationTime) {
            mBacklightPixelData = mHardwarePixelData.clone();
            if (mBacklightSubtractionCompletionCallback != null) {
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  mBacklightSubtractionCompletionCallback.onComplete(null, ErrCode.None);
                  mBacklightSubtractionCompletionCallback = null;
                }
              });
            }
            mCurrentOperation = OpeartionType.OperationTypeNone;
            return;
          }
          else if (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithAutoIntegrationTime) {
            BluetoothGattCharacteristic chrInt = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
            // Pass 0's frame was taken at an integration time the meter chose, so that time is
            // read first. The read result in onCharacteristicRead processes this frame as
            // background A.
            if (mBacklightMeasuringPass == 0)
            {
              Log.d(TAG, "Pass 1 complete");
              mBacklightMeasuringPass = 1;
              mReadCharacteristicQueue.add(chrInt);
            }
            else if (mBacklightMeasuringPass == 1)  {
              Log.d(TAG, "Pass 2 complete");
              mHardwarePixelData = SpectrumDataProcessor.SubDarkPatternAndLevel(mHardwarePixelData, mPixelEnd + 1, mBaselineMethod,mBaselineStart, mBaselineEnd,
                      mDarkPattern, mBacklightTimeB, mPreTestMethod);

              mBacklightPixelDataB = mHardwarePixelData.clone();
              mBacklightMeasuringPass = 2;

              // Writes time C little-endian. When the write succeeds, the trigger is queued, and
              // its frame arrives here as pass 2.
              chrInt.setValue(new byte[]{(byte) mBacklightTimeC, (byte) (mBacklightTimeC >> 8)});
              mWriteCharacteristicQueue.add(chrInt);
            }
            else if (mBacklightMeasuringPass == 2)
            {
              Log.d(TAG, "Pass 3 complete");
              mHardwarePixelData = SpectrumDataProcessor.SubDarkPatternAndLevel(mHardwarePixelData, mPixelEnd + 1, mBaselineMethod, mBaselineStart, mBaselineEnd,
                      mDarkPattern, mBacklightTimeC, mPreTestMethod);

              mBacklightPixelDataC = mHardwarePixelData.clone();
              mBacklightMeasuringPass = 0;
              if (mBacklightSubtractionCompletionCallback != null) {
                mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    mBacklightSubtractionCompletionCallback.onComplete(null, ErrCode.None);
                    mBacklightSubtractionCompletionCallback = null;
                  }
                });
              }
              mCurrentOperation = OpeartionType.OperationTypeNone;
              Log.d(TAG, "Current operation is None");
              return;
            }
          } else if(mCurrentOperation == OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime) {
            // With this firmware the meter appends its chosen integration time after the last
            // pixel, so no extra read is needed.
            if (mFWVersion.contentEquals("V1.09.00") == true) {
              mLastIntegrationTime = mHardwarePixelData[mPixelEnd + 1];
              onMeasuringDoneWithIntegrationTime(mLastIntegrationTime);
            } else {
              Log.d(TAG, "Prepare to read integration time");
              BluetoothGattCharacteristic chr = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
              mReadCharacteristicQueue.add(chr);
            }
          } else if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime) {
            onMeasuringDoneWithIntegrationTime(mLastIntegrationTime);
          } else if (mCurrentOperation == OpeartionType.OperationTypeReadParam) {
            // The first frame after the connect protocol completes the connection.
            ConnectSuccessAction();
          } else if (mCurrentOperation == OpeartionType.OperationTypeCheckLightLevel) {
            // Light-level check: the 4 ms frame is used as-is when it already peaks above 3900.
            // Otherwise an auto-time measurement is started with trigger 'c', and the save step
            // then reports LightLevelOverSpec for this case.
            if(maxpixel > MIN_SATURATION_VALUE) {
              onMeasuringDoneWithIntegrationTime(mLastIntegrationTime);
            }
            else {
              mCurrentOperation = OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime;
              BluetoothGattCharacteristic chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_TRIGGER_CHR);
              byte cmdarray[] = new byte[1];
              cmdarray[0] = 'c';
              chrTrigger.setValue(cmdarray);
              mWriteCharacteristicQueue.add(chrTrigger);
            }
          }
          checkBluetoothCommand();
        }
      }
    }
  };

  /**
   * The read bypasses the queue and is issued directly. Its result posts getBatterySuffix of the
   * raw value and resets the operation to None. A value of exactly 1 at irradiance index 1000
   * means the meter cannot report its battery.
   */
  public void readBatteryLevel(Handler mainHandler, CompletionHandler<Integer> completionHandler) {
    mHandler = mainHandler;
    if (completionHandler == null)
      return;

    if (!mIsConnected) {
      completionHandler.onComplete(0, ErrCode.NotConnected);
      return;
    } else if (!mAllParamsRead) {
      completionHandler.onComplete(0, ErrCode.NotInited);
      return;
    }

    if (mIrradianceData[1000] == 1) {
      completionHandler.onComplete(0, ErrCode.BatteryLevelNotAvaliable);
      return;
    }

    mParameterReadCompletionCallback = completionHandler;
    mBatteryIndex = 0;
    BluetoothGattCharacteristic chrBattery = getCharacteristic(BTLE_BATTERY_SERVICE, BTLE_BATTERY_LEVEL_CHR);
    mBluetoothGatt.readCharacteristic(chrBattery);
  }

  /**
   * Fails with AnotherOperationInProgress when any operation is running. The read result delivers
   * the time and returns the state to None.
   */
  public void readIntegrationTime(Handler mainHandler, CompletionHandler<Integer> completionHandler) {
    mHandler = mainHandler;
    if (completionHandler == null)
      return;

    if (!mIsConnected) {
      completionHandler.onComplete(0, ErrCode.NotConnected);
      return;
    } else if (!mAllParamsRead) {
      completionHandler.onComplete(0, ErrCode.NotInited);
      return;
    }

    BluetoothGattCharacteristic chrIntegrationTime = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
    if (chrIntegrationTime == null) {
      completionHandler.onComplete(0, ErrCode.HardwareFailure);
      return;
    }

    if (mCurrentOperation != OpeartionType.OperationTypeNone) {
      completionHandler.onComplete(0, ErrCode.AnotherOperationInProgress);
      return;
    }

    mCurrentOperation = OpeartionType.OperationTypeReadIntegrationTime;
    mBluetoothGatt.readCharacteristic(chrIntegrationTime);
  }

  /**
   * Checks run in order: integration time, connection, loaded parameters, no other operation, then
   * the characteristic's presence. Each failure calls the handler once, when it is non-null, and
   * returns.
   */
  public void backlightSubtract(Handler mainHandler, int integrationTime, boolean heavyBackgroundLamp, CompletionHandler<Void> completionHandler) {
    mHandler = mainHandler;
    if (((integrationTime != AUTO_INTEGRATION_TIME)) && (integrationTime < MIN_INTEGRATION_TIME || integrationTime > MAX_INTEGRATINO_TIME)) {
      if(completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.InvalidIntegrationTime);
      }
      return;
    }

    if (!mIsConnected) {
      if(completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.NotConnected);
      }
      return;
    } else if (!mAllParamsRead) {
      if(completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.NotInited);
      }
      return;
    }

    if (mCurrentOperation != OpeartionType.OperationTypeNone) {
      if(completionHandler != null)
      {
        completionHandler.onComplete(null, ErrCode.AnotherOperationInProgress);
      }
      return;
    }

    BluetoothGattCharacteristic chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
    if (chrTrigger == null) {
      if(completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.HardwareFailure);
      }
      return;
    }

    // Frames normally end at mChunkEnd; the version-specific branch below adds one chunk for the
    // extra data the meter appends.
    mReChunkEnd = mChunkEnd;
    mBacklightSubtractionCompletionCallback = completionHandler;
    mBacklightMeasuringPass = 0;

    // For this hardware version the trigger byte is 33 for auto time or 1 for explicit time, plus
    // 4 for a heavy background lamp. Auto sends it immediately. Explicit first writes the time,
    // and the trigger follows when that write succeeds.
    if(mHWVersion.contentEquals("V1.09.00") == true) {
      if(integrationTime == AUTO_INTEGRATION_TIME) {
        mCurrentOperation = OpeartionType.OperationTypeBackLightSubtractionWithAutoIntegrationTime;
      }
      else {
        mCurrentOperation = OpeartionType.OperationTypeBackLightSubtractionWithExplicitIntegrationTime;
      }

      byte triggerByte;
      if (integrationTime == AUTO_INTEGRATION_TIME){
        triggerByte = 33;
      }
      else {
        triggerByte = 1;
      }

      if (heavyBackgroundLamp)
        triggerByte += 4;

      mReChunkEnd += 1;
      mRePixelEnd += 8;

      if (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithAutoIntegrationTime) {
        chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_TRIGGER_CHR);
        chrTrigger.setValue(new byte[]{triggerByte});
        mBluetoothGatt.writeCharacteristic(chrTrigger);
      }
      else if (mCurrentOperation == OpeartionType.OperationTypeBackLightSubtractionWithExplicitIntegrationTime) {
        mLastIntegrationTime = integrationTime;
        mTriggerCmd = triggerByte;
        chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
        chrTrigger.setValue(new byte[]{(byte) mLastIntegrationTime, (byte) (mLastIntegrationTime >> 8)});
        mBluetoothGatt.writeCharacteristic(chrTrigger);
      }
    } else {
      // Other hardware: auto sends trigger 'c' at once, and explicit writes the time with trigger
      // 1 queued for after the write.
      if (integrationTime == AUTO_INTEGRATION_TIME) {
        mCurrentOperation = OpeartionType.OperationTypeBackLightSubtractionWithAutoIntegrationTime;

        chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_TRIGGER_CHR);
        chrTrigger.setValue(new byte[]{'c'});
        mBluetoothGatt.writeCharacteristic(chrTrigger);
      } else {
        mCurrentOperation = OpeartionType.OperationTypeBackLightSubtractionWithExplicitIntegrationTime;
        mTriggerCmd = (byte) 1;

        chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
        chrTrigger.setValue(new byte[]{(byte) integrationTime, (byte) (integrationTime >> 8)});
        mBluetoothGatt.writeCharacteristic(chrTrigger);
      }
    }

    // Set at the start of the capture, not on completion.
    mHasBackgroundSpectrum = true;
  }

  /**
   * Drops every stored background. With mHasBackgroundSpectrum false, later measurements skip
   * subtraction, and getBackgroundSpectrumListData returns null.
   */
  public void resetBacklightSubtractionData() {
    mBacklightPixelData = null;
    mBacklightPixelDataA = null;
    mBacklightPixelDataB = null;
    mBacklightPixelDataC = null;
    mBacklightData = null;
    mBacklightTimeA = 1;
    mBacklightTimeB = 1;
    mBacklightTimeC = 1;
    mHasBackgroundSpectrum = false;
    mFlickerData = null;
  }

  private IrradianceReceiveStatus mIrradianceReceiveStatus;

  /**
   * Runs every 2 s after the irradiance request. If the packet offset has not moved since the last
   * check and is above 128, the stream is treated as over. When it is not Complete, the partial
   * data is decoded and saved and a pending connect fails with NotInited. Otherwise it stores the
   * count and checks again. After packet 255 arrives, the following two checks see the same count
   * and the watchdog stops.
   */
  private Runnable irradianceReceiveCheckRunnable = new Runnable() {
    @Override
    public void run() {
      if (lastCheckedReceiveCount == mIrradianceReceiveCount && lastCheckedReceiveCount != 0 && lastCheckedReceiveCount > 128) {
        if (mIrradianceReceiveStatus == IrradianceReceiveStatus.Complete) {
          return;
        } else {
          mIrradianceReceiveCount = 0;
          mIrradianceReceiveStatus = IrradianceReceiveStatus.None;
          irradianceDataFormat();
          saveMeterProfile();
          if (mConnectionCompletionCallback != null) {
            mConnectionCompletionCallback.onComplete(null, ErrCode.NotInited);
            mConnectionCompletionCallback = null;
          }
          mIsConnected = false;
        }
      } else {
        lastCheckedReceiveCount = mIrradianceReceiveCount;
        mHandler.postDelayed(this, IRRADIANCE_RECEIVE_TIMEOUT);
      }
    }
  };
  private int lastCheckedReceiveCount = 0;

  /**
   * Decodes the settings in the irradiance data: the lux multiplier (401), the pre-test method
   * (402), and the baseline method and dIrradiance (403 and 404) only for methods 1, 2 and 4. It
   * also decodes saturation (405), battery type (410), flicker darkening (411), temperature and
   * humidity offsets (414 and 415), and version strings. Decoding finishes by setting
   * mAllParamsRead, which enables measurement.
   */
  public void irradianceDataFormat(){
    mLuxMultiplier = mIrradianceData[401];

    mPreTestMethod = (int) mIrradianceData[402];
    if ((mPreTestMethod == 1) || (mPreTestMethod == 2) || (mPreTestMethod == 4)) {
      mBaselineMethod = (int) mIrradianceData[403];
      mdIrradiance = mIrradianceData[404];
    }
    else {
      mBaselineMethod = 1;
      mdIrradiance = 0.0f;
    }

    //try get the saturation level
    mSaturationValue = (int) mIrradianceData[405];
    // Example: a stored 2500 or 5000 becomes 3900; 3500 is kept.
    if ((mSaturationValue < 3000) || (mSaturationValue > 4095)) {
      mSaturationValue = MAX_LIGHT_LEVEL;
    }

    mBatteryRangeType = (int) mIrradianceData[410];

    mFlickerDarken = (int) mIrradianceData[411];
    mTemperatureOffset = mIrradianceData[414];
    mHumidityOffset = mIrradianceData[415];

    // Offsets beyond ±10 for temperature or ±20 for humidity are replaced by 0, so 12.5 becomes 0
    // and -8 is kept.
    if ((mTemperatureOffset > 10.0f) || (mTemperatureOffset < -10.0f)) {
      mTemperatureOffset = 0;
    }

    if ((mHumidityOffset > 20.0f) || (mHumidityOffset < -20.0f)) {
      mHumidityOffset = 0;
    }

    // Each version string is the bytes that Converter.floatToByteArray returns for two floats,
    // concatenated. A zero float leaves the previous string unchanged.
    if ((mIrradianceData[406] != 0) && (mIrradianceData[407] != 0)) {
      mHWVersion = new String(Converter.floatToByteArray(mIrradianceData[406]))
              + new String(Converter.floatToByteArray(mIrradianceData[407]));
    }

    if ((mIrradianceData[408] != 0) && (mIrradianceData[409] != 0)) {
      mFWVersion = new String(Converter.floatToByteArray(mIrradianceData[408]))
              + new String(Converter.floatToByteArray(mIrradianceData[409]));
    }

    // If either string lacks "V", the copies at 1011 to 1014 are tried, and the transfer is then
    // marked Complete.
    if ((mHWVersion.contains("V") == false) || (mFWVersion.contains("V") == false)) {
      if ((mIrradianceData[1011] != 0) && (mIrradianceData[1012] != 0)) {
        mHWVersion = new String(Converter.floatToByteArray(mIrradianceData[1011]))
                + new String(Converter.floatToByteArray(mIrradianceData[1012]));
      }

      if ((mIrradianceData[1013] != 0) && (mIrradianceData[1014] != 0)) {
        mFWVersion = new String(Converter.floatToByteArray(mIrradianceData[1013]))
                + new String(Converter.floatToByteArray(mIrradianceData[1014]));
      }

      mIrradianceReceiveStatus = IrradianceReceiveStatus.Complete;
    }

    // This firmware appends one extra chunk to every frame, so the frame ends one chunk later.
    if(mFWVersion.contentEquals("V1.09.00") == true) {
      mReChunkEnd = mChunkEnd + 1;
    } else {
      mReChunkEnd = mChunkEnd;
    }

    mAllParamsRead = true;
  }

  /**
   * Guards run in order: integration time, connection, parameters, operation in progress,
   * characteristic. The frame end is then reset to mChunkEnd and mPixelEnd before any extra chunks
   * are added. Temperature, humidity and flicker are shown only for boards whose name starts with
   * "LPP".
   */
  public void takeMeasurement(Handler mainHandler, int integrationTime, boolean heavyBackgrounLamp,
                              boolean showTempHumidity, boolean legacyMode, CompletionHandler<Measurement> completionHandler) {
    mHandler = mainHandler;
    if ((integrationTime != AUTO_INTEGRATION_TIME) && (integrationTime < MIN_INTEGRATION_TIME || integrationTime > MAX_INTEGRATINO_TIME)) {
      if (completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.InvalidIntegrationTime);
      }
      return;
    }

    if (!mIsConnected) {
      if (completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.NotConnected);
      }
      return;
    } else if (!mAllParamsRead) {
      if (completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.NotInited);
      }
      return;
    }

    if (mCurrentOperation != OpeartionType.OperationTypeNone) {
      Log.d(TAG, "Still doing " + mCurrentOperation);
      if (completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.AnotherOperationInProgress);
      }
      return;
    }

    BluetoothGattCharacteristic chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
    if (chrTrigger == null) {
      if (completionHandler != null) {
        completionHandler.onComplete(null, ErrCode.HardwareFailure);
      }
      return;
    }

    mMeasurementCompletionCallback = completionHandler;
    mReChunkEnd = mChunkEnd;
    mRePixelEnd = mPixelEnd;
    mShowTempHumidity = showTempHumidity && isSensorBoard();
    mShowFlicker = legacyMode && isSensorBoard();
    // For this hardware version the trigger byte is built from flags: 33 for auto or 1 for
    // explicit, +4 heavy lamp, +64 temperature and humidity, +24 legacy mode. Each option appends
    // chunks, and one chunk is always appended. Example: auto with temperature gives byte 97; with
    // mChunkEnd 99 and mPixelEnd 799 the frame ends at chunk 101, and mRePixelEnd is 815.
    if (mHWVersion.equals("V1.09.00") == true) {
      if (integrationTime == AUTO_INTEGRATION_TIME) {
        mCurrentOperation = OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime;
      } else {
        mCurrentOperation = OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime;
      }

      byte triggerByte;
      if (integrationTime == AUTO_INTEGRATION_TIME) {
        triggerByte = 33;
      } else {
        triggerByte = 1;
      }

      if (heavyBackgrounLamp) {
        triggerByte += 4;
      }

      if (showTempHumidity) {
        triggerByte += 64;
        mReChunkEnd += 1;
        mRePixelEnd += 8;
      }

      if (legacyMode) {
        triggerByte += 24;
        mReChunkEnd += 65;
        mRePixelEnd += 520;
      }

      mReChunkEnd += 1;
      mRePixelEnd += 8;

      if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime) {
        chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_TRIGGER_CHR);
        chrTrigger.setValue(new byte[]{triggerByte});
        mBluetoothGatt.writeCharacteristic(chrTrigger);
      } else if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime) {
        mLastIntegrationTime = integrationTime;
        mTriggerCmd = triggerByte;
        chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
        chrTrigger.setValue(new byte[]{(byte) mLastIntegrationTime, (byte) (mLastIntegrationTime >> 8)});
        mBluetoothGatt.writeCharacteristic(chrTrigger);
      }
    } else {
      // Other hardware: auto starts a light-level check at integration time 4, and explicit uses
      // the requested time. In both cases the trigger is queued once the time write succeeds.
      if (integrationTime == AUTO_INTEGRATION_TIME) {
        mCurrentOperation = OpeartionType.OperationTypeCheckLightLevel;
        mLastIntegrationTime = 4;
      } else {
        mCurrentOperation = OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime;
        mLastIntegrationTime = integrationTime;
      }

      chrTrigger = getCharacteristic(ASENSETEK_SPECTROMETER_SERVICE, ASENSETEK_INTEGRATION_TIME_CHR);
      chrTrigger.setValue(new byte[]{(byte) mLastIntegrationTime, (byte) (mLastIntegrationTime >> 8)});
      mBluetoothGatt.writeCharacteristic(chrTrigger);
    }

    Log.w(TAG, "takeMeasurement Operation type is now " + mCurrentOperation);
  }

  /**
   * Joins two bytes, high byte first, into 0 to 65535; {0x01, 0x02} gives 258.
   */
  private final static int unsignedShortToInt(byte[] b){
    int i = 0;
    i |= b[0] & 0xFF;
    i <<= 8;
    i |= b[1] & 0xFF;
    return i;
  }

  /**
   * Turns the completed frame into a Measurement on the handler thread and stores it in the
   * background. It does nothing when no measurement callback is pending. mCurrentOperation stays
   * set until onPostExecute, so both the background choice and the save-time checks see the
   * operation that produced this frame.
   */
  private void onMeasuringDoneWithIntegrationTime(int integrationTime) {
    Log.d(TAG, "Processing measurement data");
    if (mMeasurementCompletionCallback == null) {
      return;
    }
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        int pixelEndProcess = mPixelEnd + 1;
        short bkgdat[] = null;
        float subbkgdint = 1;

        // An auto measurement uses the shortest stored background time that is longer than its own
        // time, scaled by the time ratio. With A = 500, B = 50 and C = 20, a time of 10 uses C at
        // ratio 0.5, 30 uses B at 0.6, and 300 uses A at 0.6. An explicit measurement uses its own
        // background unscaled.
        if (mHasBackgroundSpectrum) {
          if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime) {
            if (integrationTime < mBacklightTimeC) {
              bkgdat = mBacklightPixelDataC;
              subbkgdint = integrationTime / (float) mBacklightTimeC;
            } else if (integrationTime < mBacklightTimeB) {
              bkgdat = mBacklightPixelDataB;
              subbkgdint = integrationTime / (float) mBacklightTimeB;
            } else {
              bkgdat = mBacklightPixelDataA;
              subbkgdint = integrationTime / (float) mBacklightTimeA;
            }
          }
          else if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime) {
            bkgdat = mBacklightPixelData;
          }

          if (bkgdat != null) {
            mBacklightData = bkgdat.clone();
          }
        }

        mHardwarePixelData = SpectrumDataProcessor.SubDarkPatternAndLevel(mHardwarePixelData, pixelEndProcess, mBaselineMethod,
                mBaselineStart, mBaselineEnd, mDarkPattern, integrationTime, mPreTestMethod);

        double spectrum_data[] = new double[401];
        for (int si = 0; si < 401; si++) spectrum_data[si] = 0;

        Log.d(TAG, "Data Correct");

        if (bkgdat != null) {
          SpectrumDataProcessor.DoDataCorrectUsebacklight(mHardwarePixelData, bkgdat, spectrum_data, pixelEndProcess, subbkgdint, mNlCoef, mIrradianceData);
        } else {
          SpectrumDataProcessor.DoDataCorrect(mHardwarePixelData, spectrum_data, pixelEndProcess, mNlCoef, mIrradianceData);
        }

        Log.d(TAG, "Done Data Correct");

        double[] spectrum = new double[401];
        double[] wavelengths = new double[401];
        final Measurement meas = new Measurement((Long) null);
        float peakCount = 0;

        // The raw peak is taken after dark subtraction, over pixels 0 to mPixelEnd.
        for (int i = 0; i < pixelEndProcess; i++) {
          peakCount = java.lang.Math.max( (float) mHardwarePixelData[i], peakCount);
        }
        meas.setRawPeak((int)peakCount);

        peakCount = 0;
        for (int i = 0; i < 401; i++) {
          peakCount = java.lang.Math.max((float)spectrum_data[i], peakCount);
        }
        // The 401-band peak is later the divisor that scales every stored spectrum point to a
        // maximum of 1.
        final float pinnedMax = peakCount;
        meas.setSpectrumPeak(peakCount);

        // The ratio is truncated to an int, so 0.6 is stored as 0 and only a ratio of 1 is kept.
        meas.setSubBackground((int)subbkgdint);

        for (int i = 0; i < 401; i++) {
          float spectrumValueAtBand = (float)spectrum_data[i];
          wavelengths[i] = i + 380;
          spectrum[i] = spectrumValueAtBand;
        }

        Log.d(TAG, "Do Colormeteric");
        double colorParams[] = SpectrumDataProcessor.GetColormetricParam(wavelengths, spectrum, 401, 0);
        Log.d(TAG, "Done Colormeteric");
        float avgr = 0;

        // Re is the mean of the 15 values at colorParams[9] to [23]. For example, values all 80
        // give 80.
        for (int i = 0; i < 15; i++) {
          float r = (float) colorParams[9 + i] / 100f;
          avgr += r;
        }

        meas.setRe(avgr / 15.0f * 100.0f);
        meas.setCri((float)colorParams[3]);

        meas.setX((float) colorParams[0]);
        meas.setY((float) colorParams[1]);
        meas.setU((float) colorParams[5]);
        meas.setV((float) colorParams[6]);
        meas.setTemperature((float) colorParams[2]);
        meas.setDominantWavelength((float) colorParams[40]);
        meas.setPeakWavelength((float) colorParams[7]);

        // Lux scales colorParams[4] by the device multiplier and divides by the integration time;
        // foot-candles divide this by 10.76391 lux per foot-candle. Example: 2000 × 0.5 / 100 ms
        // gives 10 lux, about 0.93 fc.
        float lux = (float)((colorParams[4] * mLuxMultiplier) / (double)integrationTime);
        meas.setLux(lux);
        meas.setFootCandle((float)((colorParams[4] * mLuxMultiplier) / (double)integrationTime / 10.76391));
        meas.setPurity((float)colorParams[41]);
        meas.setCqs((float)colorParams[39]);
        meas.setIntegrationTime(integrationTime);
        meas.setDuv((float)colorParams[43]);
        meas.setSPratio((float)colorParams[44]);
        // Ratio of lux to colorParams[4], used to scale the PPFD value; it falls back to 1 when
        // lux is 0 and to lux itself when colorParams[4] is 0.
        double luxdc;
        if (lux == 0) {
          luxdc = 1;
        } else if (colorParams[4] == 0) {
          luxdc = lux;
        } else {
          luxdc = lux / colorParams[4];
        }

        meas.setPPFD((float)(colorParams[45] * luxdc));
        meas.setTLCIQa((float)colorParams[47]);
        meas.setGAI((float)colorParams[48]);
        meas.setTimestamp(new Date());

        if (!mShowTempHumidity) {
          meas.setEnviorTemperature(-999f);
          meas.setEnviorHumidity(-999f);
        }
        else {
          // The appended words sit just before the frame end: temperature at -5 in thousandths,
          // and humidity as a 32-bit value with its high word at -6 and its low word at -7, read
          // as unsigned. Example: 23500 gives 23.5 plus the offset; a low word of 45000 arrives as
          // -20536, is restored to 45000, and gives 45.0.
          short dat1 = mHardwarePixelData[mRePixelEnd - 5];
          int dat2 = mHardwarePixelData[mRePixelEnd - 6];
          dat2 = (dat2 << 16) + (mHardwarePixelData[mRePixelEnd - 7] >= 0 ? mHardwarePixelData[mRePixelEnd - 7] : 0x10000 + mHardwarePixelData[mRePixelEnd - 7]);
          float temp = ((float) dat1) / 1000.0f + mTemperatureOffset;
          float humidity = ((float) dat2) / 1000.0f + mHumidityOffset;
          if (humidity > 100.0f) {
            humidity = 100.0f;
          }

          meas.setEnviorTemperature(temp);
          meas.setEnviorHumidity(humidity);
        }

        // The 512 flicker samples follow the pixel data and the 8 appended values, starting at
        // mPixelEnd + 9. They are reduced by mFlickerDarken and clamped at 0, and the word after
        // them selects the sample period fk.
        if (mShowFlicker) {
          float flickerData[] = new float[512];
          short cmd = mHardwarePixelData[mPixelEnd + 8 + 1 + 512];
          for (int k=0;k<512;k++) {
            flickerData[k]=mHardwarePixelData[mPixelEnd+8+1+k]- mFlickerDarken;
            if (flickerData[k]<0) flickerData[k]=0;
          }

          float maxValue = 0;
          float minValue = 99999;
          float sum_value=0;
          for (int i = 0; i < 512; i++) {
            maxValue = Math.max(flickerData[i], maxValue);
            minValue = Math.min(flickerData[i],minValue);
            sum_value += flickerData[i];
          }
          float avg_value=sum_value/512.0f;
          float flick_sum=0;
          for (int i=0;i<512;i++) {
            if (flickerData[i]>avg_value) flick_sum = flick_sum + (flickerData[i]-avg_value);
          }
          float flick_pin=0;
          float min_pin=0;
          // When the minimum is non-zero, max and min are replaced by the averages of the samples
          // within 20 counts of each extreme, which smooths single-sample spikes.
          if (minValue!=0) {
            int flick_cnt_max=0;
            int flick_cnt_min=0;
            for (int i=0;i<512;i++) {
              if (flickerData[i]>maxValue-20) {
                flick_pin +=flickerData[i];
                flick_cnt_max++;}
              if (flickerData[i]<minValue+20) {
                min_pin +=flickerData[i];
                flick_cnt_min ++;}
            }
            maxValue=flick_pin/(float)flick_cnt_max;
            minValue=min_pin/(float)flick_cnt_min;
          }
          float fk;
          int stat;
          stat= SpectrumDataProcessor.ComplexFFT(flickerData,512,512,1);
          if (cmd == 0x01) {
            fk = 0.0008f;
          } else if (cmd == 0x02) {
            fk = 0.001f;
          } else if (cmd == 0x03) {
            fk = 0.0015f;
          } else {
            fk = 0.0023f;
          }

          // stat / 2 is integer division before the float maths: stat 60 with cmd 2 (fk 0.001)
          // gives 30 / 0.001 / 512 ≈ 58.6. The index is the area above the mean over the total
          // area. The percent for max 300 and min 100 is 200 / 400 × 100 = 50.
          float flicker_freq=(stat/2/fk/512f);
          float flicker_index=(flick_sum/sum_value);
          float flicker_perecnt=(maxValue-minValue)/(maxValue+minValue)*100;
          meas.setFlickerFrequency(flicker_freq);
          meas.setFlickerIndex(flicker_index);
          meas.setFlickerPerecnt(flicker_perecnt);

        }

        // Save to database
        Log.d("yc","Start saving");
        // The measurement is stored first, because the 15 radar points (R1 to R15, colorParams[9 +
        // i] / 100) and the 401 normalised spectrum points are linked to it through meas.getId().
        new AsyncTask<Void, Void, Void>() {
          private SpectrumMeter.ErrCode errorCode = ErrCode.None;

          @Override
          protected Void doInBackground(Void... voids) {
            S.daoSession.getMeasurementDao().insert(meas);
            for (int i = 0; i < 15; i++) {
              double r = colorParams[9 + i] / 100;
              RadarPoint radar = new RadarPoint(null, i, "R" + (i+1), (float)r, meas.getId());
              S.daoSession.getRadarPointDao().insert(radar);
            }

            for (int i = 0; i < 401; i++) {
              float pinnedValue = (float)spectrum[i] / pinnedMax;
              SpectrumPoint spectrumPoint = new SpectrumPoint(null, pinnedValue, (float)wavelengths[i], meas.getId());
              S.daoSession.getSpectrumPointDao().insert(spectrumPoint);
            }

            // The data is stored before these checks, so a flagged measurement is kept and still
            // reaches the caller with its error. Only the first matching condition is reported.
            if(lux < MIN_LUX) {
              errorCode = ErrCode.MeasureTooLower;
              return null;
            }

            if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithAutoIntegrationTime) {
              // For an auto measurement, a meter time longer than background time A flags
              // BackgroundOverMeasure.
              if ( (mBacklightTimeA < integrationTime) && mHasBackgroundSpectrum) {
                errorCode = ErrCode.BackgroundOverMeasure;
                return null;
              }
            } else if (mCurrentOperation == OpeartionType.OperationTypeMeasurementWithExplicitIntegrationTime) {
              if( mBacklightMaxCount > pinnedMax) {
                errorCode = ErrCode.BackgroundOverMeasure;
                return null;
              }
            } else if (mCurrentOperation == OpeartionType.OperationTypeCheckLightLevel) {
              errorCode = ErrCode.LightLevelOverSpec;
              return null;
            }

            return null;
          }

          @Override
          protected void onPostExecute(Void aVoid) {
            Log.d("yc","Done saving");
            // Runs on the thread that started the task. It delivers the result with its error code
            // and frees the state machine for the next operation.
            mMeasurementCompletionCallback.onComplete(meas, errorCode);
            mMeasurementCompletionCallback = null;
            mCurrentOperation = OpeartionType.OperationTypeNone;
          }
        }.execute();
      }
    });
  }

  /**
   * The separator appended to the canonical directory stops a sibling such as "params2" from
   * matching, and canonicalisation resolves "../" in device names. If resolution fails, the file
   * counts as outside.
   */
  private static boolean isInsideFolder(File dir, File file) {
    try {
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Returns null when the service is missing, and also when the characteristic is missing from it.
   */
  private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID chr) {
    BluetoothGattService chrService = mBluetoothGatt.getService(service);
    if (chrService == null)
      return null;
    return chrService.getCharacteristic(chr);
  }

  /**
   * Writes one value per line in a fixed order: pixel start, pixel end, chunk start and chunk end,
   * then the 8 wavelength, 8 non-linearity, 1024 irradiance and 1000 dark-pattern values. That is
   * 2044 lines, and IsIrradianceFileExist must read them back in the same order.
   */
  private void saveMeterProfile() {
    String filename = String.format("%s.dat", mBluetoothDevice.getName());
    String path = Environment.getExternalStorageDirectory().toString();
    File dir = new File(path + "/SpectrumGenius/params/");
    dir.mkdirs();
    File file = new File(dir, filename);
    if (!isInsideFolder(dir, file)) {
      Log.d(TAG, "Param file name not usable: " + filename);
      return;
    }
    try {
      PrintWriter out = new PrintWriter(file);
      out.println(mPixelStart);
      out.println(mPixelEnd);
      out.println(mChunkStart);
      out.println(mChunkEnd);

      for (float d : mWlCoef) {
        out.println(d);
      }

      for (float d : mNlCoef) {
        out.println(d);
      }

      for (float d : mIrradianceData) {
        out.println(d);
      }

      for (short d : mDarkPattern) {
        out.println(d);
      }

      out.flush();
      out.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Besides checking for the cached profile, this loads it into the fields, rebuilds the
   * wavelength table and baseline, decodes the settings and completes the connection. It returns
   * true only when all of that succeeded. A directory at the file's path is deleted so it cannot
   * hide the profile.
   */
  private boolean IsIrradianceFileExist() {
    String filename = String.format("%s.dat", mBluetoothDevice.getName());
    String path = Environment.getExternalStorageDirectory().toString();
    File dir = new File(path + "/SpectrumGenius/params/");
    File file = new File(dir, filename);
    if (!isInsideFolder(dir, file)) {
      return false;
    }
    if (file.exists() && file.isDirectory()) {
      file.delete();
    }

    if (file.exists() && file.isFile()) {
      Log.d("yc", "Param file exists, skip protocol");
      try {
        BufferedReader br = new BufferedReader(new FileReader(file));

        mPixelStart = Short.parseShort(br.readLine());
        mPixelEnd = Short.parseShort(br.readLine());
        mChunkStart = Short.parseShort(br.readLine());
        mChunkEnd = Short.parseShort(br.readLine());
        for (int i = 0; i < mWlCoef.length; i++) {
          mWlCoef[i] = Float.parseFloat(br.readLine());
        }
        for (int i = 0; i < mNlCoef.length; i++) {
          mNlCoef[i] = Float.parseFloat(br.readLine());
        }
        for (int i = 0; i < mIrradianceData.length; i++) {
          mIrradianceData[i] = Float.parseFloat(br.readLine());
        }
        // Reads exactly 1000 values, which matches the dark pattern size set in connect().
        for (int i = 0; i < 1000; i++) {
          mDarkPattern[i] = Short.parseShort(br.readLine());
        }
        br.close();
        // The wavelength table is built before decoding, in the same order the live read path
        // produces these values.
        SpectrumDataProcessor.SetWavelength(mWlCoef, mPixelEnd + 1);
        setBaselineWavelength();
        irradianceDataFormat();
        ConnectSuccessAction();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return false;
      } catch (NumberFormatException | NullPointerException e) {
        // A truncated file ends in null lines; the parameters are then read from the meter again.
        e.printStackTrace();
        return false;
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      return true;
    } else {
      return false;
    }
  }
}
