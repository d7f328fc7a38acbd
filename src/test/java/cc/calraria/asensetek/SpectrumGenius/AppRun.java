package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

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
     * earlier test left there (meters, a connection under way, meters let go, the dark-calibration flag,
     * broadcast receivers, FileProvider's folders).
     */
    public static void reset() {
        SpectrumMeterManager.mMeters.clear();
        ReflectionHelpers.setStaticField(BaseActivity.class, "sConnectingMeter", null);
        BaseActivity.sReleasedMeters.clear();
        S.hasDarkCalibrationData = false;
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
            await(() -> S.meterManager.currentMeter() != null && S.meterManager.currentMeter().isConnected());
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

    /** Waits until {@code from} has started the screen (after background work such as a measurement), then opens it. */
    public <T extends Activity> T awaitScreen(final Activity from, final Class<T> screen) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null
                && shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(screen.getName()));
        return follow(from, screen);
    }

    /** After the chooser's Next: the measuring screen's measure button, then the result screen the app opens. */
    public <T extends Activity> T measure(Activity chooser, Class<T> result) throws Exception {
        BacklightSubtractionActivity backlight = follow(chooser, BacklightSubtractionActivity.class);
        backlight.takeMeasurementClicked(null);
        return awaitScreen(backlight, result);
    }

    /** Main's records button: the records screen. */
    public RecordsActivity records(MainActivity main) throws Exception {
        main.showRecords(null);
        return follow(main, RecordsActivity.class);
    }

    /** The three demo trials that the first run inserts in the background, once the last one's file is written. */
    public static List<Trial> samples() throws Exception {
        await(() -> {
            List<Trial> trials = S.daoSession.getTrialDao().queryBuilder().list();
            return trials.size() == 3 && written(trials.get(2).getRawDataFile());
        });
        return S.daoSession.getTrialDao().queryBuilder().list();
    }

    private static boolean written(File file) {
        try {
            new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A black-body light shape (380..780 nm) at the colour temperature, for the meter stand-in. */
    public static double[] planck(int cct) {
        double[] shape = new double[401];
        SpectrumDataProcessor.CalculatePlankLocus(SpectrumDataProcessor.wavelengthCIE, shape, 401, cct);
        return shape;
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

    // ---- list screens: rows by position or title, dialogs

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static View cell(Activity a, int listId, int position) {
        ListView lv = list(a, listId);
        return lv.getAdapter().getView(position, null, lv);
    }

    static void tapRow(Activity a, int listId, int position) {
        ListView lv = list(a, listId);
        lv.performItemClick(cell(a, listId, position), position, lv.getAdapter().getItemId(position));
        idle();
    }

    /** The position of the row whose title shows the text, or -1. */
    static int rowTitled(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cell_title_textview);
            if (t != null && title.equals(t.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static void click(View cell, int id) {
        cell.findViewById(id).performClick();
        idle();
    }

    static String title(Activity a, int listId, int position) {
        return ((TextView) cell(a, listId, position).findViewById(R.id.cell_title_textview)).getText().toString();
    }

    static String detail(Activity a, int listId, int position) {
        return ((TextView) cell(a, listId, position).findViewById(R.id.cell_detail_textview)).getText().toString();
    }

    /** The button of the screen's bottom bar that shows the text (these layout buttons have no id). */
    static TextView bottomButton(Activity a, int text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /** Types the text into the latest input dialog and presses OK. */
    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Lets the app's queued background tasks end (the first run's demo data, saves), so that none writes into the
     * next test's database, then closes the screens.
     */
    public void close() throws Exception {
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        await(() -> drained.getCount() == 0);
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
