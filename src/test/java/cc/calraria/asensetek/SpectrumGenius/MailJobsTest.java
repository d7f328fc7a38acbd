/*
 * Sends saved results to the app that MailApp.install registers before each test, either with
 * email() or through the result screen's Share list. save() waits for the trial stored after the
 * three demo trials. openRecord reopens that trial through the Records segment for its measurement
 * type. received() polls MailApp until an intent arrives, and the tests check its action, its body
 * lines and its attachments, each of which must open through the content resolver. The first test
 * also counts mails until the AST preference is switched on. The last test shares to an image-only
 * messaging app, which goes through ImageGridActivity.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cc.calraria.asensetek.SpectrumGenius.host.MailApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: a saved result e-mailed or shared from its result screen, as the receiving app gets it. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    /**
     * AppRun's constructor clears the static state that earlier tests left behind.
     */
    private final AppRun run = new AppRun();

    @Before
    public void installMailApp() {
        MailApp.install();
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    /** Taps the list row whose title shows the text. */
    private static void tapRow(ListView list, String text) {
        int i = AppRun.rowTitled(list, text);
        assertTrue("no row " + text, i >= 0);
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Save on the result screen's save form (defaults), after the demo records, waiting until the trial is stored. */
    private void save(Activity result) throws Exception {
        // Waiting for the demo trials first makes the saved trial the fourth one, which the count
        // of 4 and newestTitle's index 3 rely on.
        AppRun.samples();
        SaveResultActivity save = run.follow(result, SaveResultActivity.class);
        ListView form = (ListView) save.findViewById(R.id.listview);
        // The last row of the save form is its save action; every other field keeps its default.
        form.getAdapter().getView(form.getAdapter().getCount() - 1, null, form).findViewById(R.id.cell_title_textview).performClick();
        AppRun.await(() -> S.daoSession.getTrialDao().count() == 4);
    }

    /** Records, the segment of the measurement type, the record with that title tapped: its result screen. */
    private <T extends Activity> T openRecord(MainActivity main, int segment, String title, Class<T> screen) throws Exception {
        RecordsActivity records = run.records(main);
        // The tests use the left segment for single, center for multiple and right for continuous
        // records.
        records.segmentClicked(records.findViewById(segment));
        tapRow((ListView) records.findViewById(R.id.menu_listview), title);
        return run.follow(records, screen);
    }

    private static String newestTitle() {
        return S.daoSession.getTrialDao().loadAll().get(3).getProduct().getName();
    }

    /** The result screen's Share button, which shows, then the app picked in the app's own list of share targets. */
    private static void shareTo(Activity result, ComponentName app) throws Exception {
        View share = result.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The share dialog lists ResolveInfo items, matched by activity class name against the
        // target app.
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.name.equals(app.getClassName())) {
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
                return;
            }
        }
        throw new AssertionError("not offered: " + app);
    }

    /** Waits for the intent the mail app receives. */
    private static Intent received() throws Exception {
        final Intent[] got = new Intent[1];
        // The lambda stores the intent in an array element, because it cannot assign a local
        // variable.
        AppRun.await(() -> (got[0] = MailApp.receive()) != null);
        return got[0];
    }

    /** Whether the receiving app can read the file (content: through the app's FileProvider). */
    private static boolean readable(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // read() returns -1 on an empty stream, so this also requires the file to hold at
            // least one byte.
            return in.read() >= 0;
        }
    }

    /** The attached files' names; each attachment must be readable by the receiving app. */
    private static List<String> attachments(Intent mail) throws Exception {
        List<String> names = new ArrayList<>();
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri uri : uris) {
            assertTrue(uri.toString(), readable(uri));
            names.add(uri.getLastPathSegment());
        }
        return names;
    }

    /**
     * Measured with only CCT and the spectrum chosen, saved, reopened from the records: the e-mail has
     * the values and files, the share by mail the spectrum image through the FileProvider; the third
     * mail turns the AST function on.
     */
    @Test
    public void savedResultIsEmailedAndShared_thirdMailTurnsAstOn() throws Exception {
        MainActivity main = run.withMeter().main();
        run.meter.setLight(AppRun.planck(5000), 600);
        main.showSingleMeasurement(null);
        ParameterChooserActivity chooser = run.follow(main, ParameterChooserActivity.class);
        View selectAllOrNone = chooser.getActionBar().getCustomView().findViewById(R.id.right_button);
        selectAllOrNone.performClick();
        selectAllOrNone.performClick();
        ListView parameters = (ListView) chooser.findViewById(R.id.listview);
        tapRow(parameters, S.localizedNameForParam(chooser, "CCT"));
        tapRow(parameters, S.localizedNameForParam(chooser, "Spectrum"));
        chooser.nextStep(null);
        // measure() follows into the backlight screen, presses measure and waits for the result
        // screen.
        SingleResultActivity measured = run.measure(chooser, SingleResultActivity.class);
        measured.saveResult(null);
        save(measured);
        SingleResultActivity result = openRecord(main, R.id.left_segment, newestTitle(), SingleResultActivity.class);

        result.email(null);
        Intent mail = received();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The body carries the CCT as "CCT : n K"; n must lie within 10 K of the 5000 K light.
        Matcher cct = Pattern.compile("CCT : (\\d+) K").matcher(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(cct.find());
        assertEquals(5000, Integer.parseInt(cct.group(1)), 10);
        List<String> names = attachments(mail);
        // The .ast file comes first and the .txt last, with the spectrum image among them.
        assertTrue(names.toString(), names.get(0).endsWith(".ast") && names.contains("image-4.png")
                && names.get(names.size() - 1).endsWith(".txt"));
        // The AST preference stays off after the first mail and after the share; the third mail
        // brings the dialog and turns it on.
        assertFalse(S.pref.getBoolean("PREF_ENABLE_AST_FUNCTION", false));

        shareTo(result, MailApp.COMPONENT);
        mail = received();
        // Shared attachments use content: URIs, which the receiving app reads through the
        // FileProvider.
        assertEquals("content", ((Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getScheme());
        names = attachments(mail);
        assertTrue(names.toString(), names.contains("image-6.png") && !names.contains("image-4.png"));
        assertFalse(S.pref.getBoolean("PREF_ENABLE_AST_FUNCTION", false));

        result.email(null);
        received();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.message_ast_has_opend), shadowOf(dialog).getMessage().toString());
        assertTrue(S.pref.getBoolean("PREF_ENABLE_AST_FUNCTION", false));
    }

    /** Multiple results offer no Share until saved; the saved record's data, AST and statistics (past 10000 too) reach the mail app. */
    @Test
    public void multipleRecordIsSharedOnceSaved() throws Exception {
        MainActivity main = run.withMeter().main();
        run.meter.setLight(AppRun.planck(5000), 20000);
        main.showMultipleMeasurements(null);
        ParameterChooserActivity chooser = run.follow(main, ParameterChooserActivity.class);
        chooser.nextStep(null);
        MultipleResultsActivity measuring = run.measure(chooser, MultipleResultsActivity.class);
        final TextView count = (TextView) measuring.findViewById(R.id.count_textview);
        measuring.takeMeasurement(null);
        // count_textview shows how many measurements have been taken; 1 means the first one is
        // stored.
        AppRun.await(() -> count.getText().toString().equals("1"));
        assertEquals(View.GONE, measuring.findViewById(R.id.btn_share).getVisibility());
        measuring.saveResults(null);
        save(measuring);
        MultipleResultsActivity result = openRecord(main, R.id.center_segment, newestTitle(), MultipleResultsActivity.class);
        shareTo(result, MailApp.COMPONENT);
        Intent mail = received();
        List<String> names = attachments(mail);
        assertTrue(names.toString(), names.get(0).endsWith(".ast") && names.get(1).endsWith(".txt"));
        // luxLine finds the line that begins with the localized illuminance name and " : MAX",
        // which must end with the formatted minimum.
        assertTrue(luxLine(mail, result).endsWith("MIN - " + minLux(result)));
        String lx = minLux(result);   // one measurement: maximum, average and minimum alike
        assertTrue(shadowOf((WebView) result.findViewById(R.id.table_web_view)).getLastLoadDataWithBaseURL().data
                .contains("<td>" + lx + "</td><td>" + lx + "</td><td>" + lx + "</td></tr>"));
        result.email(null);
        assertTrue(luxLine(received(), result).endsWith("MIN - " + minLux(result)));
    }

    /** The newest record's smallest illuminance, as the mail shows it. */
    private static String minLux(Activity result) {
        float min = Float.MAX_VALUE;
        // The minimum starts at Float.MAX_VALUE, so a trial with no measurements would yield that
        // value formatted.
        for (Measurement m : S.daoSession.getTrialDao().loadAll().get(3).getMeasurementList()) {
            min = Math.min(min, m.getValueForKey("Illuminance"));
        }
        return S.formattedValueForKey(result, "Illuminance", min);
    }

    /** The mail body's line of illuminance statistics. */
    private static String luxLine(Intent mail, Activity result) {
        for (String line : mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().split("\n")) {
            // Returns "" when no line matches, which makes the callers' endsWith checks fail.
            if (line.startsWith(S.localizedNameForParam(result, "Illuminance") + " : MAX")) return line;
        }
        return "";
    }

    /** A continuous result offers no Share until saved; the record's data, AST and charts reach the mail app through the FileProvider. */
    @Test
    public void continuousRecordIsSharedByMail() throws Exception {
        MainActivity main = run.withMeter().main();
        run.meter.setLight(AppRun.planck(5000), 20000);
        main.showContinuousMeasurements(null);
        ContinuousParameterChooserActivity chooser = run.follow(main, ContinuousParameterChooserActivity.class);
        ((Spinner) chooser.findViewById(R.id.measure_delay_unit_spinner)).setSelection(0);
        AppRun.idle();
        chooser.nextStep(null);
        final ContinuousResultActivity measuring = run.measure(chooser, ContinuousResultActivity.class);
        final TextView value = (TextView) measuring.findViewById(R.id.value_textview);
        // The first value appearing means the continuous run has produced a measurement.
        AppRun.await(() -> value.getText().length() > 0);
        assertEquals(View.GONE, measuring.findViewById(R.id.btn_share).getVisibility());
        measuring.saveResult(null);
        save(measuring);
        ContinuousResultActivity result = openRecord(main, R.id.right_segment, newestTitle(), ContinuousResultActivity.class);

        shareTo(result, MailApp.COMPONENT);
        Intent mail = received();
        assertEquals(result.getString(R.string.label_product_name) + ": " + newestTitle(),
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().split("\n")[3]);
        List<String> names = attachments(mail);
        assertTrue(names.toString(), names.get(0).endsWith(".ast") && names.get(1).endsWith(".txt")
                && names.contains("image-0.png"));
        assertTrue(luxLine(mail, result).endsWith("MIN - " + minLux(result)));
        result.email(null);
        assertTrue(luxLine(received(), result).endsWith("MIN - " + minLux(result)));
    }

    /** A messaging app (not mail) that takes shared images. */
    private static ComponentName installMessagingApp() throws Exception {
        ComponentName app = new ComponentName("com.example.chat", "com.example.chat.ShareMessageActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Shared to another app: the image grid offers the table picture and the charts; the app gets the ones picked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareToAnotherAppSendsTheImagesPickedInTheGrid() throws Exception {
        ComponentName chat = installMessagingApp();
        AppRun.samples();
        MainActivity main = run.main();
        SingleResultActivity result = openRecord(main, R.id.left_segment, "Warm White LED", SingleResultActivity.class);
        shareTo(result, chat);
        // Picking this app opens the image grid instead of sending at once.
        ImageGridActivity picker = run.awaitScreen(result, ImageGridActivity.class);
        ArrayList<Uri> offered = picker.getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first offered image is the table picture; the charts follow it.
        assertEquals("image--data.png", offered.get(0).getLastPathSegment());
        // Only grid position 2 is picked, so doShare sends exactly that URI.
        picker.gridView.performItemClick(picker.gridView.getAdapter().getView(2, null, picker.gridView), 2, 2);
        picker.doShare(null);
        Intent sent = shadowOf(picker).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        ArrayList<Uri> images = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        assertEquals(offered.get(2), images.get(0));
        assertTrue(readable(images.get(0)));
    }
}
