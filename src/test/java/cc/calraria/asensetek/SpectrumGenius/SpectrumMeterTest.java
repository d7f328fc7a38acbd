package cc.calraria.asensetek.SpectrumGenius;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpectrumMeterTest {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Before
    public void forgetEarlierTests() {
        AppRun.reset();
    }

    @After
    public void forgetMeters() {
        SpectrumMeterManager.mMeters.clear();
    }

    @Test
    public void scannedMeterConnectsAndMeasuresTheLightItSees() throws Exception {
        MeterPeripheral light = MeterPeripheral.install();
        double[] planck = new double[401];
        SpectrumDataProcessor.CalculatePlankLocus(SpectrumDataProcessor.wavelengthCIE, planck, 401, 4000);
        light.setLight(planck, 800);
        light.setFlicker(100, 30);
        light.setEnvironment(23.5, 41);
        S.meterManager = new SpectrumMeterManager(RuntimeEnvironment.getApplication());

        S.meterManager.startScanning();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SpectrumMeter meter = S.meterManager.getMeterAt(0);
        assertEquals(MeterPeripheral.NAME, meter.getName());

        Result<Void> connected = new Result<>();
        meter.connect(handler, connected);
        assertEquals(SpectrumMeter.ErrCode.None, connected.await());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SpectrumGenius/params/" + MeterPeripheral.NAME + ".dat").isFile());
        Result<Integer> battery = new Result<>();
        meter.readBatteryLevel(handler, battery);
        battery.await();
        assertEquals(75, (int) battery.value);

        Result<Measurement> measured = new Result<>();
        meter.takeMeasurement(handler, SpectrumMeter.AUTO_INTEGRATION_TIME, false, true, true, measured);
        assertEquals(SpectrumMeter.ErrCode.None, measured.await());
        Measurement m = measured.value;
        assertEquals(4000, m.getTemperature(), 5);
        assertEquals(800, m.getLux(), 4);
        assertEquals(0.3805, m.getX(), 0.0005);
        assertEquals(99.5, m.getCri(), 0.5);
        assertEquals(100, m.getFlickerFrequency(), 1);
        assertEquals(23.5, m.getEnviorTemperature(), 0.001);
        assertEquals(41, m.getEnviorHumidity(), 0.001);
    }

    /** Collects a meter callback, running the main looper (and the meter's AsyncTask) until it comes. */
    private static class Result<T> implements SpectrumMeter.CompletionHandler<T> {
        T value;
        SpectrumMeter.ErrCode err;

        @Override
        public void onComplete(T result, SpectrumMeter.ErrCode errCode) {
            value = result;
            err = errCode;
        }

        @Override
        public void onError(SpectrumMeter.ErrCode errCode) {
        }

        SpectrumMeter.ErrCode await() throws InterruptedException {
            for (int i = 0; i < 500 && err == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return err;
        }
    }
}
