/*
 * Drives SpectrumMeter against the MeterPeripheral that AppRun supplies, in the app's own order:
 * scan through S.meterManager, take the meter at index 0, connect, then measure. The peripheral's
 * light, flicker, environment and failure modes are set before the scan. Each meter call gets the
 * main-looper Handler and a Result whose await runs that looper until onComplete arrives. The
 * AppRun is closed after each test, so no meter carries into the next one.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpectrumMeterTest {
    private final AppRun run = new AppRun();
    /**
     * Callbacks are posted to the main looper, the same looper that the idleFor calls and
     * Result.await advance on this thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @After
    public void forgetMeters() throws Exception {
        run.close();
    }

    /** The meter's frame with its flicker and temperature/humidity trailers, as SpectrumMeter decodes it. */
    @Test
    public void scannedMeterConnectsAndMeasuresTheLightItSees() throws Exception {
        MeterPeripheral light = run.withMeter().meter;
        light.setLight(AppRun.planck(4000), 800);
        light.setFlicker(100, 30);
        light.setEnvironment(23.5, 41);

        S.meterManager.startScanning();
        // Advances the main looper's clock by 200 ms so that whatever the scan posts in that time
        // has run before getMeterAt(0) is read; found() repeats these same steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SpectrumMeter meter = S.meterManager.getMeterAt(0);
        assertEquals(MeterPeripheral.NAME, meter.getName());

        Result<Void> connected = new Result<>();
        meter.connect(handler, connected);
        assertEquals(SpectrumMeter.ErrCode.None, connected.await());

        Result<Measurement> measured = new Result<>();
        meter.takeMeasurement(handler, SpectrumMeter.AUTO_INTEGRATION_TIME, false, true, true, measured);
        assertEquals(SpectrumMeter.ErrCode.None, measured.await());
        Measurement m = measured.value;
        // Tolerances: colour temperature within 5 K of 4000, illuminance within 4 of 800,
        // chromaticity x within 0.0005, CRI between 99 and 100, and flicker within 1 of 100. The
        // environment values must come back within 0.001.
        assertEquals(4000, m.getTemperature(), 5);
        assertEquals(800, m.getLux(), 4);
        assertEquals(0.3805, m.getX(), 0.0005);
        assertEquals(99.5, m.getCri(), 0.5);
        assertEquals(100, m.getFlickerFrequency(), 1);
        assertEquals(23.5, m.getEnviorTemperature(), 0.001);
        assertEquals(41, m.getEnviorHumidity(), 0.001);
    }

    /** A first attempt that fails before it connects is retried, and a cut-off parameter file is read from the meter again. */
    @Test
    public void connectRetriesAFailedAttemptAndRereadsACutOffParameterFile() throws Exception {
        MeterPeripheral light = run.withMeter().meter;
        File cache = new File(Environment.getExternalStorageDirectory(), "SpectrumGenius/params/" + MeterPeripheral.NAME + ".dat");
        cache.getParentFile().mkdirs();
        // Leaves a cache of only five lines. After the connect the file holds 2044 lines, so the
        // short file was not accepted and was written again from what the meter sent.
        Files.write(cache.toPath(), Arrays.asList("0", "287", "0", "35", "240.0"));
        // The first attempt fails, yet the callback still reports None, because connect makes
        // another attempt.
        light.failNextConnect();

        Result<Void> connected = new Result<>();
        found().connect(handler, connected);
        assertEquals(SpectrumMeter.ErrCode.None, connected.await());
        assertEquals(2044, Files.readAllLines(cache.toPath()).size());
    }

    /** A link lost during the parameter download ends the connect, and the download's watchdog then finds no caller. */
    @Test
    public void linkLostDuringTheParameterDownload() throws Exception {
        run.withMeter().meter.dropDuringCalibration();
        Result<Void> connected = new Result<>();
        found().connect(handler, connected);
        assertEquals(SpectrumMeter.ErrCode.Disconnected, connected.await());
        // Runs 5 seconds of main-looper time after the connect has already ended, so a timeout
        // that the download scheduled fires with no caller. With no assertion after it, the test
        // passes only if that runs without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private SpectrumMeter found() {
        S.meterManager.startScanning();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return S.meterManager.getMeterAt(0);
    }

    /** Collects a meter callback; await() runs the main looper until it comes. */
    private static class Result<T> implements SpectrumMeter.CompletionHandler<T> {
        T value;
        SpectrumMeter.ErrCode err;

        @Override
        public void onComplete(T result, SpectrumMeter.ErrCode errCode) {
            // err is set only here, so await ends only on onComplete; onError leaves err null.
            value = result;
            err = errCode;
        }

        @Override
        public void onError(SpectrumMeter.ErrCode errCode) {
        }

        SpectrumMeter.ErrCode await() throws Exception {
            AppRun.await(() -> err != null);
            return err;
        }
    }
}
