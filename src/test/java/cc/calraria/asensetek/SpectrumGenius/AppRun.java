package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the job tests: runs the app as a user does, from the launcher activity that Robolectric
 * creates with the manifest's Application, and follows the screens it starts. Call {@link #close()} in @After:
 * screens left resumed keep their receivers in the process-wide LocalBroadcastManager.
 */
public class AppRun {
    private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();
    public MeterPeripheral meter;

    public AppRun() {
        reset();
    }

    /**
     * Robolectric makes a new Application for each test but keeps the classes' static state: forgets what an
     * earlier test left there (meters, a connection under way, broadcast receivers, FileProvider's folders).
     */
    public static void reset() {
        SpectrumMeterManager.mMeters.clear();
        ReflectionHelpers.setStaticField(BaseActivity.class, "sConnectingMeter", null);
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    /** Puts the meter stand-in in range (before the app's meter manager is made, as on a device). */
    public AppRun withMeter() {
        meter = MeterPeripheral.install();
        S.meterManager = new SpectrumMeterManager(RuntimeEnvironment.getApplication());
        return this;
    }

    /** The launcher activity, set up and resumed; with a meter in range, waits until the app has connected it. */
    public MainActivity main() throws Exception {
        S.pref.edit().putBoolean("PREF_SHOW_GUIDE", false).commit();
        MainActivity main = start(MainActivity.class, null);
        if (meter != null) {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return S.meterManager.currentMeter() != null && S.meterManager.currentMeter().isConnected();
                }
            });
        }
        return main;
    }

    /** Starts a screen with the intent (or none) and keeps it to close later. */
    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        idle();
        return controller.get();
    }

    /** Opens the screen that {@code from} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Runs the main looper (and lets background work such as AsyncTasks and the meter's thread finish). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles and waits, up to 20 s, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    public void close() {
        for (ActivityController<?> c : mScreens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        SpectrumMeterManager.mMeters.clear();
    }
}
