/*
 * Test scope only: stand-in for the Bluetooth LE spectrum meter, for Robolectric runs. A peripheral
 * named LPP0000000123456 (HW and FW "V1.09.00", a sensor board) on Robolectric's Bluetooth shadows,
 * speaking the meter's GATT protocol to the app's own SpectrumMeter and SpectrumMeterManager:
 *  - it advertises the spectrometer service every 100 ms to the app's LE scans while not connected;
 *  - on connectGatt it offers the spectrometer, factory-parameter and battery services, then reports
 *    the connection (posted, as the app keeps the gatt only when connectGatt returns);
 *  - it watches the app's writes (its link sits between the gatt shadow and the app's callback):
 *    GET_IRRADIANCE 'e' dumps the calibration (IRRADIANCE packets 0..255), any TRIGGER write exposes
 *    once and streams a SPECTRUM frame, INTEGRATION_TIME holds the time (LE ms) of the next explicit
 *    exposure. Trigger bits: 0x20 auto exposure, 0x40 temperature/humidity, 0x18 flicker trailer.
 * Its frames come from the light it holds (setLight): the spectral irradiance E(lambda) is turned into
 * pixel counts by the exact inverse of SpectrumDataProcessor's correction model (see its header):
 *   linear = E(lambda_p) * t / calib(lambda_p),  c = linear * f(c) (non-linearity),
 *   raw = c + darkPattern[p] * t / 1000 + level, clipped to 12 bits.
 * So a measurement through the app returns that light's values (CCT, x, y, lux = 683 * sum E ybar).
 */
package cc.calraria.asensetek.SpectrumGenius.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import cc.calraria.asensetek.SpectrumGenius.SpectrumDataProcessor;

import static org.robolectric.Shadows.shadowOf;

public class MeterPeripheral {

    public static final String NAME = "LPP0000000123456";
    public static final String ADDRESS = "5A:3C:00:12:34:56";

    private static final UUID SPECTROMETER = UUID.fromString("dd080b1c-a6d3-4a2c-8297-752007e4bb78");
    private static final UUID PIXEL_RANGE = UUID.fromString("4ab3169b-2574-46a6-a421-fd544a25a8b4");
    private static final UUID TRIGGER = UUID.fromString("30695889-e774-419f-88dd-4a6580eae3cd");
    private static final UUID INTEGRATION_TIME = UUID.fromString("e4341f1d-80b3-4360-a882-da665284e9b3");
    private static final UUID SPECTRUM = UUID.fromString("c53cc2ed-5bdb-4646-b11e-7de4e63668cc");
    private static final UUID FACTORY = UUID.fromString("fb0f3db3-5ec7-4bcd-9bbb-9049d38c298c");
    private static final UUID COEF_A = UUID.fromString("169fe3c6-d3e3-4fc8-b485-3ccac065908c");
    private static final UUID COEF_B = UUID.fromString("07f249c1-b094-4504-b372-ab541dff5f63");
    private static final UUID NL_A = UUID.fromString("3dc2f89b-4a6b-4131-93d6-5e3556e208cc");
    private static final UUID NL_B = UUID.fromString("83544f92-6a21-49cd-8254-9b4fbc59ee8e");
    private static final UUID UPDATE_KEY = UUID.fromString("cac53a13-f6d9-45c9-8440-09ef7ac75589");
    private static final UUID IRRADIANCE = UUID.fromString("368a3057-3da1-4818-a20e-231b520d8b28");
    private static final UUID GET_IRRADIANCE = UUID.fromString("a462ba1d-0f14-4c29-ba5b-6bef458237cf");
    private static final UUID BATTERY = UUID.fromString("0000e001-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("0000e101-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // The sensor: pixels 0..287 over about 240..830 nm, its non-linearity, dark pattern and level.
    private static final int PIXEL_END = 287;
    private static final float[] WL = {240f, 2.2f, -0.0005f, 0f, 0f, 0f};
    private static final float[] NL = {1f, -1.5e-5f, -2e-9f, 0f, 0f, 0f, 0f, 0f};
    private static final double LEVEL = 120;
    private static final double DARK_REFERENCE_TIME = 1000;
    private static final int FULL_SCALE = 4095;
    private static final double AUTO_TARGET = 3000;
    private static final int FLICKER_DARK = 20;
    private static final int BATTERY_COUNT = 2100;

    private final BluetoothDevice mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final float[] mCalib = new float[1024];
    private final short[] mDark = new short[1000];
    private final double[] mPixelWl = new double[PIXEL_END + 1];

    private double[] mIrradiance = new double[401];
    private double mFlickerHz = 0, mFlickerPercent = 0;
    private double mTemperature = 25.0, mHumidity = 50.0;

    private boolean mConnected;
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private final Set<UUID> mNotifying = new HashSet<>();
    private int mExplicitTime = 10;
    private boolean mFailNextConnect, mDropInCalibration;

    /**
     * Turns Bluetooth LE on (feature and adapter) and puts the meter in range, advertising, with a
     * 3000 K Planck light of 1000 lux. Create the app's SpectrumMeterManager after this call.
     */
    public static MeterPeripheral install() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MeterPeripheral meter = new MeterPeripheral();
        meter.advertise.run();
        return meter;
    }

    private MeterPeripheral() {
        mDevice = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(mDevice).setName(NAME);
        shadowOf(mDevice).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                connect(gatt);
            }
        });

        for (int i = 0; i <= 400; i++) {
            double x = (380 + i - 600) / 200.0;
            mCalib[i] = (float) (1 / (2000 * Math.exp(-x * x)));
        }
        mCalib[401] = 683;       // lux multiplier
        mCalib[402] = 1;         // pre-test method
        mCalib[403] = 1;         // baseline method: mean of the 250-300 nm pixels
        mCalib[405] = 4000;      // saturation
        mCalib[406] = version("V1.0");
        mCalib[407] = version("9.00");
        mCalib[408] = version("V1.0");
        mCalib[409] = version("9.00");
        mCalib[410] = 14;        // battery range type
        mCalib[411] = FLICKER_DARK;
        for (int p = 0; p < mDark.length; p++) {
            mDark[p] = (short) Math.round(40 + 15 * Math.sin(p / 9.0));
        }
        for (int p = 0; p <= PIXEL_END; p++) {
            double v = 0, pk = 1;
            for (int k = 0; k < 6; k++) {
                v += WL[k] * pk;
                pk *= p;
            }
            mPixelWl[p] = v;
        }

        double[] planck = new double[401];
        SpectrumDataProcessor.CalculatePlankLocus(SpectrumDataProcessor.wavelengthCIE, planck, 401, 3000);
        setLight(planck, 1000);
    }

    /** The light the meter sees: any spectrum shape on 380..780 nm (1 nm), scaled to lux. */
    public void setLight(double[] shape380to780, double lux) {
        double y = SpectrumDataProcessor.GetColormetricParam(SpectrumDataProcessor.wavelengthCIE, shape380to780, 401, 0)[4];
        for (int i = 0; i < 401; i++) {
            mIrradiance[i] = y > 0 ? shape380to780[i] * lux / (683 * y) : 0;
        }
    }

    /** Sine flicker of the light seen by the flicker sensor (0 % = steady). */
    public void setFlicker(double hz, double percent) {
        mFlickerHz = hz;
        mFlickerPercent = percent;
    }

    /** Air temperature (deg C) and relative humidity (%) at the meter's sensor. */
    public void setEnvironment(double celsius, double humidity) {
        mTemperature = celsius;
        mHumidity = humidity;
    }

    /** The next connection attempt fails before it connects (status 133, as radios often report). */
    public void failNextConnect() {
        mFailNextConnect = true;
    }

    /** The link goes down halfway through the next calibration dump. */
    public void dropDuringCalibration() {
        mDropInCalibration = true;
    }

    // ------------------------------------------------------------------------------------------
    // Radio
    // ------------------------------------------------------------------------------------------

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (mConnected) {
                return;
            }
            byte[] record = advertisingRecord();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                cb.onLeScan(mDevice, -55, record);
            }
            mHandler.postDelayed(this, 100);
        }
    };

    /** Flags, the 128-bit service UUID, then (scan response) the complete local name. */
    private static byte[] advertisingRecord() {
        ByteBuffer b = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        b.putLong(SPECTROMETER.getLeastSignificantBits()).putLong(SPECTROMETER.getMostSignificantBits());
        b.put((byte) (NAME.length() + 1)).put((byte) 0x09).put(NAME.getBytes());
        return b.array();
    }

    private void connect(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        mGatt = gatt;
        mAppCallback = shadow.getGattCallback();
        mNotifying.clear();
        mConnected = true;

        BluetoothGattService spectrometer = new BluetoothGattService(SPECTROMETER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        spectrometer.addCharacteristic(readable(PIXEL_RANGE, le16(0, PIXEL_END)));
        spectrometer.addCharacteristic(writable(TRIGGER));
        BluetoothGattCharacteristic time = readable(INTEGRATION_TIME, le16(mExplicitTime));
        spectrometer.addCharacteristic(time);
        spectrometer.addCharacteristic(notifying(SPECTRUM));

        BluetoothGattService factory = new BluetoothGattService(FACTORY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        factory.addCharacteristic(readable(COEF_A, floats(WL, 0, 4)));
        factory.addCharacteristic(readable(COEF_B, floats(WL, 4, 2)));
        factory.addCharacteristic(readable(NL_A, floats(NL, 0, 4)));
        factory.addCharacteristic(readable(NL_B, floats(NL, 4, 4)));
        factory.addCharacteristic(writable(UPDATE_KEY));
        factory.addCharacteristic(notifying(IRRADIANCE));
        factory.addCharacteristic(writable(GET_IRRADIANCE));

        BluetoothGattService battery = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(readable(BATTERY_LEVEL, le16(BATTERY_COUNT)));

        shadow.addDiscoverableService(spectrometer);
        shadow.addDiscoverableService(factory);
        shadow.addDiscoverableService(battery);
        final Link link = new Link();
        shadow.setGattCallback(link);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFailNextConnect) {
                    mFailNextConnect = false;
                    link.onConnectionStateChange(mGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                shadow.notifyConnection(ADDRESS);
            }
        });
    }

    /** Sits between the gatt shadow and the app's callback: passes everything on, sees the writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                mHandler.postDelayed(advertise, 100);
            }
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
            mAppCallback.onCharacteristicRead(gatt, chr, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chr) {
            mAppCallback.onCharacteristicChanged(gatt, chr);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] v = descriptor.getValue();
            if (descriptor.getUuid().equals(CCCD) && v != null && v.length > 0 && (v[0] & 1) != 0) {
                mNotifying.add(descriptor.getCharacteristic().getUuid());
            } else {
                mNotifying.remove(descriptor.getCharacteristic().getUuid());
            }
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
            final byte[] v = chr.getValue().clone();
            UUID uuid = chr.getUuid();
            if (uuid.equals(INTEGRATION_TIME) && v.length >= 2) {
                mExplicitTime = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
            } else if (uuid.equals(GET_IRRADIANCE) && v.length > 0 && v[0] == 'e') {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendCalibration();
                    }
                });
            } else if (uuid.equals(TRIGGER) && v.length > 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        expose(v[0]);
                    }
                });
            }
            mAppCallback.onCharacteristicWrite(gatt, chr, status);
        }
    }

    private void notify(UUID service, UUID chr, byte[] packet) {
        if (!mConnected || !mNotifying.contains(chr)) {
            return;
        }
        BluetoothGattCharacteristic c = mGatt.getService(service).getCharacteristic(chr);
        c.setValue(packet);
        mAppCallback.onCharacteristicChanged(mGatt, c);
    }

    private void sendCalibration() {
        for (int n = 0; n <= 255; n++) {
            if (n == 200 && mDropInCalibration) {
                mDropInCalibration = false;
                shadowOf(mGatt).notifyDisconnection(ADDRESS);
            }
            ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
            for (int k = 0; k < (n >= 125 && n < 250 ? 8 : 4); k++) {
                if (n >= 125 && n < 250) {
                    b.putShort(mDark[(n - 125) * 8 + k]);
                } else {
                    b.putFloat(mCalib[n * 4 + k]);
                }
            }
            b.put(16, (byte) n);
            notify(FACTORY, IRRADIANCE, b.array());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Sensor
    // ------------------------------------------------------------------------------------------

    /** One exposure, streamed as SPECTRUM chunks: pixels, the time word, then the trailers asked for. */
    private void expose(byte trigger) {
        boolean auto = (trigger & 0x20) != 0, tempHum = (trigger & 0x40) != 0, flicker = (trigger & 0x18) != 0;
        int t = auto ? autoTime() : Math.max(1, mExplicitTime);
        if (auto) {
            mGatt.getService(SPECTROMETER).getCharacteristic(INTEGRATION_TIME).setValue(le16(t));
        }

        short[] words = new short[PIXEL_END + 9 + (flicker ? 520 : 0) + (tempHum ? 8 : 0)];
        for (int p = 0; p <= PIXEL_END; p++) {
            double c = nonlinear(linearRate(p) * t);
            double raw = c + mDark[p] * t / DARK_REFERENCE_TIME + LEVEL;
            words[p] = (short) Math.max(0, Math.min(FULL_SCALE, Math.round(raw)));
        }
        words[PIXEL_END + 1] = (short) t;
        int at = PIXEL_END + 9;
        if (flicker) {
            for (int k = 0; k < 512; k++) {
                double s = 1500 * (1 + mFlickerPercent / 100 * Math.sin(2 * Math.PI * mFlickerHz * k * 0.001));
                words[at + k] = (short) Math.round(FLICKER_DARK + s);
            }
            words[at + 512] = 2; // sample period code: 1.0 ms
            at += 520;
        }
        if (tempHum) {
            int humidity = (int) Math.round(mHumidity * 1000);
            words[at] = (short) humidity;
            words[at + 1] = (short) (humidity >> 16);
            words[at + 2] = (short) Math.round(mTemperature * 1000);
        }

        for (int c = 0; c * 8 < words.length; c++) {
            ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
            for (int k = 0; k < 8; k++) {
                b.putShort(words[c * 8 + k]);
            }
            b.put(16, (byte) c);
            notify(SPECTROMETER, SPECTRUM, b.array());
        }
    }

    /** Linear counts per ms at pixel p: E(lambda_p) / calib(lambda_p). */
    private double linearRate(int p) {
        double l = mPixelWl[p] - 380;
        if (l < 0 || l > 400) {
            return 0;
        }
        int i = Math.min(399, (int) Math.floor(l));
        double f = l - i;
        double e = mIrradiance[i] + (mIrradiance[i + 1] - mIrradiance[i]) * f;
        double calib = mCalib[i] + (mCalib[i + 1] - mCalib[i]) * f;
        return e / calib;
    }

    /** The count c the sensor gives for a linear count: c / f(c) = linear. */
    private static double nonlinear(double linear) {
        double c = linear;
        for (int i = 0; i < 50; i++) {
            double f = 0, ck = 1;
            for (int k = 0; k < 8; k++) {
                f += NL[k] * ck;
                ck *= c;
            }
            c = linear * f;
        }
        return c;
    }

    /** The time that brings the brightest pixel to about 3000 counts, 6..16000 ms. */
    private int autoTime() {
        double max = 0;
        for (int p = 0; p <= PIXEL_END; p++) {
            max = Math.max(max, linearRate(p));
        }
        return max <= 0 ? 16000 : (int) Math.max(6, Math.min(16000, Math.round(AUTO_TARGET / max)));
    }

    // ------------------------------------------------------------------------------------------
    // GATT table helpers
    // ------------------------------------------------------------------------------------------

    /** Readable; INTEGRATION_TIME is written too. */
    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        boolean write = uuid.equals(INTEGRATION_TIME);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | (write ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                BluetoothGattCharacteristic.PERMISSION_READ | (write ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0));
        c.setValue(value);
        return c;
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static byte[] le16(int... values) {
        ByteBuffer b = ByteBuffer.allocate(2 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putShort((short) v);
        }
        return b.array();
    }

    private static byte[] floats(float[] values, int from, int count) {
        ByteBuffer b = ByteBuffer.allocate(4 * count).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = from; i < from + count; i++) {
            b.putFloat(values[i]);
        }
        return b.array();
    }

    /** Four ASCII characters as the float whose little-endian bytes they are. */
    private static float version(String four) {
        return ByteBuffer.wrap(four.getBytes()).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
}
