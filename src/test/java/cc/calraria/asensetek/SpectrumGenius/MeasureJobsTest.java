/*
 * Robolectric tests that drive the measuring screens the way a user does, starting from
 * MainActivity and following each started screen with run.follow or run.measure. The simulated
 * meter held by AppRun is given a black-body light, or a mix of two, and results are read back
 * from list rows, text views, toasts, dialogs and drawn bitmaps. loseMeter and advance model the
 * meter dropping its Bluetooth link and time passing on the main looper, which lets the meter's
 * threads answer. S.pref, S.meterManager and BaseActivity.sReleasedMeters are static and shared
 * across tests, and each test's AppRun is closed afterwards by close.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measuring jobs (J4 background subtraction, J5 single, J6 multiple, J7 continuous), run from the main screen; a record's CIE pages. */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own AppRun.
     */
    private final AppRun run = new AppRun();

    @After
    public void close() throws Exception {
        // Runs after every test, passed or failed, so the next test starts from a closed run.
        run.close();
    }

    /** Two black-body lights together, each at its own illuminance. */
    private static double[] mix(int cct1, double lux1, int cct2, double lux2) {
        // Each curve has 401 samples, matching the 401 passed with
        // SpectrumDataProcessor.wavelengthCIE below.
        double[] a = AppRun.planck(cct1), b = AppRun.planck(cct2), sum = new double[401];
        double ya = SpectrumDataProcessor.GetColormetricParam(SpectrumDataProcessor.wavelengthCIE, a, 401, 0)[4];
        double yb = SpectrumDataProcessor.GetColormetricParam(SpectrumDataProcessor.wavelengthCIE, b, 401, 0)[4];
        // Each curve is scaled by its wanted lux over element 4 of its own colorimetric result, so
        // the sum is expected to read lux1 + lux2. backgroundSubtractionTakesAndResets relies on
        // this: 100 + 1900 measured minus the 100 background gives 1900.
        for (int i = 0; i < 401; i++) sum[i] = a[i] * lux1 / ya + b[i] * lux2 / yb;
        return sum;
    }

    /** The value text of the row titled with the parameter in the list shown in the screen's page frame. */
    private static String rowValue(Activity screen, String key) {
        // Searches only the list inside the page fragment now shown in frame_layout, so the caller
        // must be on the page holding the row.
        ListView list = (ListView) screen.findViewById(R.id.frame_layout).findViewById(R.id.listview);
        // Rows are titled with the localized name, so the key is a parameter key such as "CCT" and
        // not screen text.
        int i = AppRun.rowTitled(list, S.localizedNameForParam(screen, key));
        assertTrue("no row " + key, i >= 0);
        // A fresh row view comes from the adapter with no recycled view, so this works even when
        // the list has not been laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cell_detail_textview)).getText().toString();
    }

    private static float number(String text) {
        // Strips units and labels but keeps digits, dots and minus signs, so "4000 K" gives 4000.
        // A text holding two numbers would run them together, so only one-number texts are passed
        // here.
        return Float.parseFloat(text.replaceAll("[^0-9.\\-]", ""));
    }

    /** Walks the result pages with the next button; returns each page's fragment, checking graph pages show a drawn chart. */
    private static List<String> pages(Activity screen, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The page swap from the previous next call may still be posted, so the looper is
            // drained before reading the fragment.
            AppRun.idle();
            Fragment page = screen.getFragmentManager().findFragmentById(R.id.frame_layout);
            names.add(page.getClass().getSimpleName());
            ImageView image = (ImageView) page.getView().findViewById(R.id.imageview);
            if (image != null) {
                // Some graph pages set the chart as the image and others as the background, so
                // either counts as long as it is a bitmap wider than zero.
                Drawable drawn = image.getDrawable() != null ? image.getDrawable() : image.getBackground();
                // The failure message lists the pages walked so far, which shows which page had no
                // chart.
                assertTrue(names.toString(), drawn instanceof BitmapDrawable && ((BitmapDrawable) drawn).getBitmap().getWidth() > 0);
            }
            // Only these two screen types are advanced; for any other screen the same page would
            // be read count times.
            if (screen instanceof SingleResultActivity) ((SingleResultActivity) screen).showNextPage(null);
            if (screen instanceof StatisticsActivity) ((StatisticsActivity) screen).showNextPage(null);
        }
        return names;
    }

    /** The screen's asset streams still open (the asset manager keeps a reference for each). */
    private static int openAssets(Activity screen) throws Exception {
        // Reads the framework's private reference count by reflection, because AssetManager gives
        // no public way to count open streams.
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        return refs.getInt(screen.getAssets());
    }

    /** The page's view made again on the same fragment, as when it comes back from the back stack. */
    private static Fragment remadePage(Activity screen) {
        FragmentManager fm = screen.getFragmentManager();
        Fragment page = fm.findFragmentById(R.id.frame_layout);
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view
        // while keeping the same fragment object and its fields. Callers use this to check that
        // state survives a view rebuild.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        return page;
    }

    /** Main, single measurement, chooser defaults, Next, measure: values of the light, every page, retake. */
    @Test
    public void singleMeasurementShowsTheLightAndRetakes() throws Exception {
        // The meter is set up before the main screen opens, so a connected meter is there when
        // measuring starts.
        MainActivity main = run.withMeter().main();
        // The light is set before the measure step, so the first result is expected at 4000 K and
        // 800 lux.
        run.meter.setLight(AppRun.planck(4000), 800);
        main.showSingleMeasurement(null);
        ParameterChooserActivity chooser = run.follow(main, ParameterChooserActivity.class);
        chooser.nextStep(null);
        SingleResultActivity result = run.measure(chooser, SingleResultActivity.class);

        // The tolerances allow 10 K on CCT and 5 lux on illuminance.
        assertEquals(4000, number(rowValue(result, "CCT")), 10);
        assertEquals(800, number(rowValue(result, "Illuminance")), 5);
        result.showNextPage(null); // the spectrum page, laid out again, keeps no asset open
        AppRun.idle();
        // The count is taken after the spectrum page has settled; a second layout pass must leave
        // it unchanged.
        int open = openAssets(result);
        result.findViewById(R.id.frame_layout).getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(open, openAssets(result));
        // Returns to the summary so that pages() starts from the first of the nine pages.
        result.showPreviousPage(null);
        assertEquals(Arrays.asList("SingleResultSummaryFragment", "SpectrumGraphFragment", "RadarChartFragment",
                "TM30ColorGraphicFragment", "TM30RFRGPlotFragment", "CIE1931GraphFragment", "CIE1976GraphFragment",
                "SDCMGraphFragment", "C78377GraphFragment"), pages(result, 9));

        run.meter.setLight(AppRun.planck(2700), 30);
        result.retakeMeasurement(null);
        // Nine previous calls undo the nine next calls made by pages(), so rowValue reads the
        // summary rows again.
        for (int i = 0; i < 9; i++) result.showPreviousPage(null);
        // Measuring finishes on the meter's threads, so the toast has to be awaited rather than
        // read at once.
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // At 30 lux a too-low warning is shown, yet the CCT row below still shows the new 2700 K
        // result.
        assertEquals(result.getString(R.string.error_measure_too_low), ShadowToast.getTextOfLatestToast());
        AppRun.idle();
        assertEquals(2700, number(rowValue(result, "CCT")), 10);

        result.retakeMeasurement(null);   // the meter lost while retaking: the result stays
        loseMeter();
        // Five simulated seconds give the retake time to fail once the link is gone.
        advance(5);
        assertEquals(2700, number(rowValue(result, "CCT")), 10);
    }

    /** A record's single result: its chromaticity point drawn at its x, y and u', v' on the two CIE diagrams. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void singleResultShowsTheRecordsPointOnBothCieDiagrams() throws Exception {
        // The first demo trial's first measurement; its x, y, u', v' give the spot expected to be
        // drawn.
        Measurement measurement = AppRun.samples().get(0).getMeasurementList().get(0);
        RecordsActivity records = run.records(run.main());
        AppRun.tapRow(records, R.id.menu_listview, 0);
        SingleResultActivity result = run.follow(records, SingleResultActivity.class);

        // The diagram coordinates become fractions of the bitmap's width and height: an offset
        // plus a scale, with y and v' subtracted because bitmap rows grow downward. For example, x
        // = 0.3 gives 0.114 + 0.2895 = 0.4035 of the width.
        double[][] points = {
                {0.114 + measurement.getX() * 0.965, 0.905 - measurement.getY() * 0.965},
                {0.114 + measurement.getU() * 1.315, 0.905 - measurement.getV() * 1.313}};
        String[] titles = {"CIE1931", "CIE1976"};
        View page = result.findViewById(R.id.frame_layout);
        for (int k = 0; k < 2; k++) {
            String title = S.localizedNameForParam(result, titles[k]);
            // Presses next at most nine times until the page title matches the diagram's localized
            // name.
            for (int i = 0; i < 9 && !(page.findViewById(R.id.title_textview) instanceof TextView
                    && ((TextView) page.findViewById(R.id.title_textview)).getText().toString().equals(title)); i++) {
                result.showNextPage(null);
                AppRun.idle();
            }
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageview)).getDrawable()).getBitmap();
            // NATIVE graphics mode makes Robolectric draw real pixels, so the pixel at the
            // computed spot must be yellow.
            assertEquals(title, Color.YELLOW, bitmap.getPixel((int) (points[k][0] * bitmap.getWidth()), (int) (points[k][1] * bitmap.getHeight())));
        }
    }

    /** Background taken with the meter is subtracted from the next measurement; turning it off measures the whole light. */
    @Test
    public void backgroundSubtractionTakesAndResets() throws Exception {
        MainActivity main = run.withMeter().main();
        main.showSingleMeasurement(null);
        ParameterChooserActivity chooser = run.follow(main, ParameterChooserActivity.class);
        chooser.nextStep(null);
        BacklightSubtractionActivity backlight = run.follow(chooser, BacklightSubtractionActivity.class);
        ImageView toggle = (ImageView) backlight.findViewById(R.id.main_button_imageview);

        run.meter.setLight(AppRun.planck(2700), 100);
        // With a meter connected and 100 lux at 2700 K, tapping the toggle takes the background;
        // the dialog and the off icon confirm it.
        toggle.performClick();
        AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(backlight.getString(R.string.message_backlight_subtracted),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.btn_darken_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // The total of 2000 lux is the 100 lux background plus 1900 lux of 6500 K light, so the
        // result should read 1900 after subtraction.
        run.meter.setLight(mix(2700, 100, 6500, 1900), 2000);               // a shorter time: the middle background
        backlight.takeMeasurementClicked(null);
        SingleResultActivity result = run.awaitScreen(backlight, SingleResultActivity.class);
        assertEquals(1900, number(rowValue(result, "Illuminance")), 10);

        // A second measurement with the same background: 800 = 100 + 700, and only the 6500 K part
        // is expected to remain.
        run.meter.setLight(mix(2700, 100, 6500, 700), 800);
        backlight.takeMeasurementClicked(null);
        result = run.awaitScreen(backlight, SingleResultActivity.class);
        // CCT gets a 30 K tolerance here.
        assertEquals(6500, number(rowValue(result, "CCT")), 30);
        assertEquals(700, number(rowValue(result, "Illuminance")), 10);

        // Tapping again switches subtraction off, shown by the on icon.
        toggle.performClick();
        assertEquals(R.drawable.btn_darken_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        backlight.takeMeasurementClicked(null);
        result = run.awaitScreen(backlight, SingleResultActivity.class);
        assertEquals(800, number(rowValue(result, "Illuminance")), 10);
        // The 2700 K background is now included, which pulls CCT below 6000.
        assertTrue(number(rowValue(result, "CCT")) < 6000);
    }

    /** Main, multiple measurements: a row per measurement, statistics pages over them, a row deleted in edit mode. */
    @Test
    public void multipleMeasurementsListAndStatistics() throws Exception {
        MainActivity main = run.withMeter().main();
        main.showMultipleMeasurements(null);
        ParameterChooserActivity chooser = run.follow(main, ParameterChooserActivity.class);
        chooser.nextStep(null);
        final MultipleResultsActivity results = run.measure(chooser, MultipleResultsActivity.class);
        final TextView count = (TextView) results.findViewById(R.id.count_textview);
        // A new multiple-measurement screen starts with no rows.
        assertEquals("0", count.getText().toString());
        run.meter.setLight(AppRun.planck(4000), 800);
        results.takeMeasurement(null);
        // The count text changes only once the meter answers, so each measurement is awaited
        // before the light is changed.
        AppRun.await(() -> count.getText().toString().equals("1"));
        run.meter.setLight(AppRun.planck(2700), 400);
        results.takeMeasurement(null);
        AppRun.await(() -> count.getText().toString().equals("2"));
        ListView list = (ListView) results.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row titles carry an ordinal and a time, so only the prefix is compared.
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.cell_title_textview))
                .getText().toString().startsWith("2nd result at "));

        results.showStatistics(null);
        StatisticsActivity statistics = run.follow(results, StatisticsActivity.class);
        assertEquals(4000, number(((TextView) statistics.findViewById(R.id.max_value_textview)).getText().toString()), 10);
        assertEquals(2700, number(((TextView) statistics.findViewById(R.id.min_value_textview)).getText().toString()), 10);
        // The average is the mean of the two samples: (4000 + 2700) / 2 = 3350.
        assertEquals(3350, number(((TextView) statistics.findViewById(R.id.avg_value_textview)).getText().toString()), 10);
        statistics.findViewById(R.id.select_item_button).performClick();
        // The number of parameters offered by the selector popup, read before the view is rebuilt.
        int keys = ShadowPopupMenu.getLatestPopupMenu().getMenu().size();
        remadePage(statistics).getView().findViewById(R.id.select_item_button).performClick();
        // After the page's view is rebuilt, the popup must still offer the same number of
        // parameters.
        assertEquals(keys, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        statistics.showNextPage(null);
        AppRun.idle();
        remadePage(statistics).getView().findViewById(R.id.action_textview).performClick();
        // With two measurements the dialog lists three items, as the inline note says.
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length); // None and the 2 points
        // Returns to the statistics table so that pages() walks all six pages from the first.
        statistics.showPreviousPage(null);
        assertEquals(Arrays.asList("ParamStatisticTableFragment", "TM30RFRGPlotFragment", "CIE1931GraphFragment",
                "CIE1976GraphFragment", "C78377GraphFragment", "SDCMGraphFragment"), pages(statistics, 6));

        TextView edit = (TextView) results.findViewById(R.id.btn_edit);
        results.toggleEditMode(edit);
        AppRun.idle();
        // In edit mode a row's edit button deletes that row, so deleting row 0 leaves one.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cell_edit_button).performClick();
        AppRun.await(() -> count.getText().toString().equals("1"));
        assertEquals(1, list.getAdapter().getCount());

        results.takeMeasurement(null);   // the meter lost while measuring: no row added
        loseMeter();
        advance(5);
        // The count stays at 1 because the measurement started just before the link dropped never
        // adds a row.
        assertEquals("1", count.getText().toString());
    }

    /** Main, continuous: delay (at least 1) and count (at least 2) chosen, one sample per delay until the count, chart follows. */
    @Test
    public void continuousMeasurementsEveryDelayUntilTheCount() throws Exception {
        MainActivity main = run.withMeter().main();
        run.meter.setLight(AppRun.planck(4000), 800);
        main.showContinuousMeasurements(null);
        ContinuousParameterChooserActivity chooser = run.follow(main, ContinuousParameterChooserActivity.class);
        TextView delay = (TextView) chooser.findViewById(R.id.measure_delay_textview);
        delay.performClick();
        // Zero is entered for the delay, and the field shows 1, the smallest delay accepted.
        AppRun.answer("0");
        assertEquals("1", delay.getText().toString());
        // Left presses stop at the minimum count of 2, so one right press then gives 3.
        for (int i = 0; i < 4; i++) chooser.findViewById(R.id.stepper_left_imageview).performClick();
        chooser.findViewById(R.id.stepper_right_imageview).performClick();
        assertEquals("3", ((TextView) chooser.findViewById(R.id.stepper_textview)).getText().toString());
        chooser.nextStep(null);
        final ContinuousResultActivity result = run.measure(chooser, ContinuousResultActivity.class);

        final TextView value = (TextView) result.findViewById(R.id.value_textview);
        // The first sample arrives on the meter's threads, so its value is awaited.
        AppRun.await(() -> value.getText().length() > 0);
        assertEquals(4000, number(value.getText().toString()), 10);
        run.meter.setLight(AppRun.planck(2700), 400);
        // With delay 1 in the default unit, the test expects no second sample after 50 s and one
        // by 60 s.
        advance(50);
        assertEquals("1st result", lastSample(result));
        advance(10);
        AppRun.await(() -> lastSample(result).equals("2nd result"));
        advance(60);
        AppRun.await(() -> lastSample(result).equals("3rd result"));
        assertEquals(2700, number(value.getText().toString()), 10);
        // The count of 3 has been reached, so 180 more seconds add no fourth sample.
        advance(180);
        assertEquals("3rd result", lastSample(result));

        // Retake clears the samples and starts again from the first.
        result.retakeMeasurement(null);
        AppRun.await(() -> lastSample(result).equals("1st result"));
        // Saving stops the sampling: 120 s later there is still one sample, and only that one is
        // sent to the started screen.
        result.saveResult(null);
        advance(120);
        assertEquals("1st result", lastSample(result));
        assertEquals(1, shadowOf(result).getNextStartedActivity().getParcelableArrayExtra("measurements").length);
    }

    /** The meter lost between continuous samples (sampling ends), found again: Retake samples anew. */
    @Test
    public void continuousRetakeSamplesAgainAfterTheMeterWasLost() throws Exception {
        MainActivity main = run.withMeter().main();
        main.showContinuousMeasurements(null);
        ContinuousParameterChooserActivity chooser = run.follow(main, ContinuousParameterChooserActivity.class);
        ((Spinner) chooser.findViewById(R.id.measure_delay_unit_spinner)).setSelection(1);   // 1 s
        AppRun.idle();
        chooser.nextStep(null);
        final ContinuousResultActivity result = run.measure(chooser, ContinuousResultActivity.class);
        final TextView value = (TextView) result.findViewById(R.id.value_textview);
        AppRun.await(() -> value.getText().length() > 0);

        // The link drops after the first sample.
        SpectrumMeter meter = loseMeter();
        advance(5);
        // Sampling has ended, so no second sample appears.
        assertEquals("1st result", lastSample(result));

        // Removing the meter from the released set lets the app link it again.
        BaseActivity.sReleasedMeters.remove(meter);   // switched on and found again
        // The meters-updated broadcast makes the screen look for meters again and reconnect.
        LocalBroadcastManager.getInstance(result).sendBroadcast(new Intent(SpectrumMeterManager.NOTIF_MANAGER_METERS_UPDATED));
        AppRun.await(() -> meter.isConnected() && meter.isInited());
        result.retakeMeasurement(null);
        // After reconnecting, Retake samples again up to the third result.
        AppRun.await(() -> lastSample(result).equals("3rd result"));
    }

    /** The meter switched off: its link drops, and the app does not link it again. */
    private static SpectrumMeter loseMeter() {
        // Takes whichever meter the manager holds now, which the caller must have connected with
        // withMeter.
        SpectrumMeter meter = S.meterManager.currentMeter();
        // The released set keeps the app from reconnecting this meter until it is removed again.
        BaseActivity.sReleasedMeters.add(meter);
        // The GATT object is read from a private field and its shadow reports a disconnect from
        // the simulated peripheral's address.
        shadowOf((BluetoothGatt) ReflectionHelpers.getField(meter, "mBluetoothGatt")).notifyDisconnection(MeterPeripheral.ADDRESS);
        return meter;
    }

    /** Lets the seconds pass on the main looper, giving the meter's threads time to answer. */
    private static void advance(int seconds) throws InterruptedException {
        // Ten 100 ms steps per second on the main looper, with a 20 ms real sleep every tenth step
        // for the meter's threads. For example, advance(5) runs 50 idle steps and about 100 ms of
        // real waiting.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (i % 10 == 0) Thread.sleep(20);
        }
    }

    /** Moves the chart's seek bar to the end: the ordinal of the last sample taken. */
    private static String lastSample(Activity screen) {
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(999);
        // SeekBar clamps progress to its maximum, so 999 moves to the last sample unless more than
        // 999 exist.
        return ((TextView) screen.findViewById(R.id.ordial_textview)).getText().toString();
    }

    /** Next with nothing chosen is refused; without a meter neither measuring nor background subtraction starts. */
    @Test
    public void nothingChosenOrNoMeterStartsNoMeasurement() throws Exception {
        // No withMeter here, so no meter is connected.
        MainActivity main = run.main();
        main.showMultipleMeasurements(null);
        ParameterChooserActivity chooser = run.follow(main, ParameterChooserActivity.class);
        // The action bar's right button toggles the selection; the first tap leaves nothing chosen
        // and the second chooses again.
        chooser.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        chooser.nextStep(null);
        assertEquals(chooser.getString(R.string.error_no_parameter_selected), ShadowToast.getTextOfLatestToast());
        // Next was refused, so no app screen was started.
        assertNull(startedScreen(chooser));

        chooser.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        chooser.nextStep(null);
        BacklightSubtractionActivity backlight = run.follow(chooser, BacklightSubtractionActivity.class);
        ImageView toggle = (ImageView) backlight.findViewById(R.id.main_button_imageview);
        toggle.performClick();
        assertEquals(backlight.getString(R.string.error_dongle_not_connected), ShadowToast.getTextOfLatestToast());
        // The icon stays on, showing that no background was taken.
        assertEquals(R.drawable.btn_darken_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Clears the earlier toast so the next assertion sees only the one from
        // takeMeasurementClicked.
        ShadowToast.reset();
        backlight.takeMeasurementClicked(null);
        assertEquals(backlight.getString(R.string.error_dongle_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(startedScreen(backlight));
    }

    /** A continuous selection saved with a sensor-board meter (flicker rows past the plain list) reopens without one. */
    @Test
    public void continuousChoiceSavedWithAnotherMeterTypeReopens() throws Exception {
        MainActivity main = run.main();
        // The saved continuous choice is written before the chooser opens, so the chooser loads
        // it.
        S.pref.edit().putString("PREF_DEFAULT_CONTINUOUS_PARAMS", "0:19").commit();
        main.showContinuousMeasurements(null);
        ContinuousParameterChooserActivity chooser = run.follow(main, ContinuousParameterChooserActivity.class);
        chooser.nextStep(null);
        BacklightSubtractionActivity backlight = run.follow(chooser, BacklightSubtractionActivity.class);
        // Without the sensor-board meter only CCT is passed on as a selected parameter.
        assertEquals(Arrays.asList("CCT"), backlight.getIntent().getStringArrayListExtra("selectedParameters"));
    }

    /** The app screen the activity has started last, if any (system requests such as permissions aside). */
    private static String startedScreen(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        // peekNextStartedActivity leaves the intent queued; intents with no component, such as
        // system requests, count as none.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
