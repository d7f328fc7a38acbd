/*
 * Drives the main screen through Robolectric and checks each job it starts, reading the screens it
 * opens back from the shadow's queue of started intents. Tests drain that queue before the step
 * whose intent they want to see, because every read takes the oldest entry. Setup and teardown go
 * through a shared AppRun. Controllers a test builds itself go into a list that the @After method
 * destroys. The version-prompt tests answer the app's version request from a local HTTP server,
 * reached through the JVM's proxy properties. The exit test swaps in a SecurityManager so that
 * System.exit can be observed.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cc.calraria.asensetek.SpectrumGenius.app.APP;
import cc.calraria.asensetek.SpectrumGenius.host.GpsFix;
import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static cc.calraria.asensetek.SpectrumGenius.AppRun.cell;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.tapRow;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: start, guide, pairing, knowledge, help, purchase, dark calibration, version prompt, deep link. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * JUnit makes a new instance for each test method, so this AppRun and the screens list never
     * carry state from one test to the next.
     */
    private final AppRun run = new AppRun();
    /**
     * Holds controllers built here rather than through run; leave() takes one out before
     * destroying it, so close() never destroys a controller twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * Screens still in the list are paused, stopped and destroyed first, while run is still open;
     * run.close() comes last.
     */
    @After
    public void close() throws Exception {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        run.close();
    }

    // ---- steps ----

    /** A screen started by the last step, as a controller (for screens the test leaves and resumes). */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Takes the oldest queued intent of the from-activity; if an earlier step left another
        // intent ahead of it the class assertion fails, and with none queued getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible. It is recorded in
        // screens so close() tears it down if the test never calls leave().
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        AppRun.idle();
        return controller;
    }

    private void leave(ActivityController<?> screen) {
        // Removed before destruction so the @After loop does not pause a destroyed controller
        // again.
        screens.remove(screen);
        screen.pause().stop().destroy();
    }

    /**
     * Sets the app's installer through the shadow package manager. Tests use this to check what
     * changes for a store install: the extra purchase entry in help, no version request, and the
     * back-press exit.
     */
    private static void storeInstall() {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(
                RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
    }

    /** The screens started since the last call, by any activity (the record is the process's). */
    private static List<String> startedScreens(Activity activity) {
        // Called with its result ignored, this simply clears every intent queued so far, so the
        // next read sees only what the following step starts.
        List<String> started = new ArrayList<String>();
        // Loops until getNextStartedActivity returns null, emptying the queue.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents such as the location-settings action have no component and are
            // recorded by action; explicit ones give a short name like .HelpActivity.
            started.add(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName());
        }
        return started;
    }

    private static int battery(Activity main) {
        // Gives the resource id the battery icon's drawable was created from, or 0 when the icon
        // has no drawable; tests compare it with img_battery_4, or with 0 when there is no meter.
        ImageView icon = (ImageView) main.findViewById(R.id.battery_level_imageview);
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Runs the action and returns the status it called System.exit with, or null (the JVM must allow a SecurityManager). */
    private static Integer exitStatusOf(Runnable action) {
        // A one-element array lets the anonymous manager pass the exit status back out to this
        // method.
        final Integer[] status = new Integer[1];
        // The old manager is kept and put back in finally, even when the action throws something
        // else.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so exit is the only operation the installed
            // manager stops.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                // The status is saved before throwing, so the catch below can tell this exception
                // from any other SecurityException; throwing keeps System.exit from ending the
                // JVM.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException with no recorded status did not come from checkExit and is
            // passed on.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        // Stays null when the action returned without calling System.exit.
        return status[0];
    }

    // ---- J1 start

    @Test
    public void startOpensTheDataAndShowsMainWithBadgeBatteryButtonsAndGpsWarning() throws Exception {
        run.withMeter();
        GpsFix.off();
        AppRun.samples();
        assertFalse(S.pref.getBoolean("PREF_FIRST_TIME_INSTALL", true));
        assertEquals(5, S.db.getVersion());
        // Keeps only tables whose names are all upper case and joins them in name order with
        // single spaces, so adding or renaming such a table changes this string.
        assertEquals("AGENT FILTER MANUFACTURER MEASUREMENT PARAMETER PRODUCT RADAR_POINT SPECTRUM_POINT TRIAL", S.db.compileStatement(
                "SELECT group_concat(name, ' ') FROM (SELECT name FROM sqlite_master WHERE type = 'table' AND name = upper(name) ORDER BY name)")
                .simpleQueryForString());
        // The stored version code must match the package's own versionCode as reported by the
        // package manager.
        int versionCode = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
        assertEquals(versionCode, S.pref.getInt("PREF_VERSION_CODE", 0));
        assertTrue(S.pref.getBoolean("PREF_SHOW_GUIDE", false));
        // Each demo trial becomes product name, colon, measurement count, in loadAll order.
        List<String> demos = new ArrayList<String>();
        for (Trial trial : S.daoSession.getTrialDao().loadAll()) {
            demos.add(trial.getProduct().getName() + ":" + trial.getMeasurementList().size());
        }
        assertEquals(Arrays.asList("Standard A:1", "Warm White LED:1", "Cool White LED:1"), demos);
        // A record saved after the records were last viewed.
        Trial saved = new Trial(null);
        // One millisecond past the last-viewed time makes this record newer than the last visit.
        // With no stored time, the default 0 gives a timestamp of 1.
        saved.setTimestamp(new Date(S.pref.getLong("PREF_RECORDS_LAST_VIEWED_TIME", 0) + 1));
        S.daoSession.getTrialDao().insert(saved);

        MainActivity main = run.main();
        TextView badge = (TextView) main.findViewById(R.id.label_alert_number);
        // The badge counts records newer than the last view, which here is only the one just
        // inserted, hence "1".
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        AppRun.await(() -> battery(main) == R.drawable.img_battery_4);   // the stand-in reports 75 %

        // With GPS switched off before launch, the latest dialog must carry the no-GPS message.
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_no_gps), shadowOf(gps).getMessage().toString());
        // Clears the intents queued during launch, so the read after the click holds only what the
        // positive button starts.
        startedScreens(main);
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The positive button sends the user to the system location settings through an implicit
        // intent, recorded by its action.
        assertEquals(Arrays.asList(Settings.ACTION_LOCATION_SOURCE_SETTINGS), startedScreens(main));

        // Every button of the screen and the bar opens its screen.
        ViewGroup content = (ViewGroup) main.findViewById(R.id.battery_level_imageview).getParent();
        // Order matters: first the bar's left and right buttons, then each child of the battery
        // icon's parent, taking the first child of any nested group. The expected list follows
        // this order.
        List<View> buttons = new ArrayList<View>();
        buttons.add(main.getActionBar().getCustomView().findViewById(R.id.left_button));
        buttons.add(main.getActionBar().getCustomView().findViewById(R.id.right_button));
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            buttons.add(child instanceof ViewGroup ? ((ViewGroup) child).getChildAt(0) : child);
        }
        List<String> opened = new ArrayList<String>();
        for (View button : buttons) {
            // The battery icon shares that parent but opens nothing, so it is skipped.
            if (button.getId() != R.id.battery_level_imageview) {
                button.performClick();
                // Each click's intent is read at once, so every button maps to exactly the screen
                // it started.
                Intent intent = shadowOf(main).getNextStartedActivity();
                // measurementMode tells apart the single and multiple choosers, which are one
                // activity; every other screen gives null.
                opened.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("measurementMode"));
            }
        }
        assertEquals(Arrays.asList(".SettingActivity null", ".HelpActivity null", ".ParameterChooserActivity single",
                ".ParameterChooserActivity multiple", ".ContinuousParameterChooserActivity null", ".RecordsActivity null",
                ".ComparisonChooseRecordActivity null", ".KnowledgeActivity null", ".DarkCalibrationActivity null"), opened);
    }

    @Test
    public void withoutAMeterNoBatteryAndOnlyASecondBackWithinTwoSecondsExits() throws Exception {
        storeInstall();
        final MainActivity main = run.main();
        // No meter was added, so the icon has no drawable and battery() returns 0.
        assertEquals(0, battery(main));

        // A first back press only shows the exit toast and leaves the screen running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.message_exit_application), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeping 2.1 s of real time lets the two-second window lapse, so the next press counts
        // as a first press again.
        Thread.sleep(2100);
        // Resets the toast record so the next assertion sees a new toast, not the earlier one.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(main.getString(R.string.message_exit_application), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This third press comes within two seconds of the second, so it calls System.exit(0),
        // caught by exitStatusOf; the activity is also finishing.
        assertEquals(Integer.valueOf(0), exitStatusOf(main::onBackPressed));
        assertTrue(main.isFinishing());
    }

    // ---- J2 first-run guide

    private IndicatorActivity guideFrom(MainActivity main) {
        // Empties main's whole queue and builds the guide from the last intent that names
        // IndicatorActivity; returns null when main did not start it.
        IndicatorActivity guide = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped before the class name is
            // compared.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(IndicatorActivity.class.getName())) {
                guide = run.start(IndicatorActivity.class, i);
            }
        }
        return guide;
    }

    private static View page(IndicatorActivity guide, int position) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Setting the current item and then idling is what makes the pager create that page's
        // fragment.
        pager.setCurrentItem(position);
        AppRun.idle();
        // FragmentPagerAdapter tags its fragments this way, as android:switcher: followed by the
        // pager id and position. If no fragment has that tag, page is null and getView throws.
        Fragment page = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return page.getView();
    }

    @Test
    public void guideShowsFourPagesAndItsCloseDialogKeepsMainFromOpeningItAgain() throws Exception {
        storeInstall();
        IndicatorActivity guide = guideFrom(run.start(MainActivity.class, null));
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The first three pages are web pages; each asset is also opened to prove it ships with
        // the app.
        for (int i = 0; i < 3; i++) {
            String url = shadowOf((WebView) page(guide, i).findViewById(R.id.webView)).getLastLoadedUrl();
            // For i = 0 the expected URL ends in p2_en.html, and for i = 2 it ends in p4_en.html.
            assertEquals("file:///android_asset/p" + (i + 2) + "_en.html", url);
            // Stripping the asset prefix leaves the path AssetManager.open expects; a missing file
            // throws.
            guide.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
        View last = page(guide, 3);
        assertEquals(View.VISIBLE, last.findViewById(R.id.guide_section0_View).getVisibility());

        last.findViewById(R.id.close_image_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // OK
        // Choosing OK finishes the guide, copies the current version code into PREF_CHECK_VERSION
        // and clears PREF_SHOW_GUIDE.
        assertTrue(guide.isFinishing());
        assertEquals(S.pref.getInt("PREF_VERSION_CODE", 0), S.pref.getInt("PREF_CHECK_VERSION", -1));
        assertFalse(S.pref.getBoolean("PREF_SHOW_GUIDE", true));

        // Next launch: the app sets the guide flag again, but the version has been seen.
        S.pref.edit().putBoolean("PREF_SHOW_GUIDE", true).commit();
        // Because PREF_CHECK_VERSION now equals the current version, main starts no guide even
        // with the flag set.
        assertNull(guideFrom(run.start(MainActivity.class, null)));
    }

    @Test
    public void guideLeftWithoutOkStaysClosedUntilTheNextLaunch() throws Exception {
        storeInstall();
        IndicatorActivity guide = guideFrom(run.start(MainActivity.class, null));
        page(guide, 3).findViewById(R.id.close_image_view).performClick();
        // BUTTON_NEGATIVE is the dialog's own Cancel button, which differs from list item 1 chosen
        // below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(guide.isFinishing());                      // the dialog's own Cancel: still in the guide
        assertTrue(S.pref.getBoolean("PREF_SHOW_GUIDE", false));
        page(guide, 3).findViewById(R.id.close_image_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // "Cancel" chosen
        assertTrue(guide.isFinishing());
        // Item 1 finishes the guide without writing PREF_CHECK_VERSION, which stays at its default
        // 0.
        assertEquals(0, S.pref.getInt("PREF_CHECK_VERSION", 0));
        // A start in the same run brings no guide; the test stands for the next launch by setting
        // the flag again.
        assertNull(guideFrom(run.start(MainActivity.class, null)));

        S.pref.edit().putBoolean("PREF_SHOW_GUIDE", true).commit();   // next launch
        guide = guideFrom(run.start(MainActivity.class, null));
        // Back from the guide also finishes it without marking the version seen, and the launch
        // after that again shows no guide.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertNull(guideFrom(run.start(MainActivity.class, null)));
    }

    @Test
    public void guidePagesKeepTheirContentWhenTheScreenIsRebuilt() throws Exception {
        // Built without an intent, so the guide runs with no main screen behind it.
        ActivityController<IndicatorActivity> guide = Robolectric.buildActivity(IndicatorActivity.class).setup();
        screens.add(guide);
        // Showing the last page first means recreate() has a created page 3 to rebuild.
        page(guide.get(), 3);
        guide.recreate();                                                  // e.g. a rotation
        AppRun.idle();
        // After the rebuild, page 3 must still show its section view and its close button.
        View last = page(guide.get(), 3);
        assertEquals(View.VISIBLE, last.findViewById(R.id.guide_section0_View).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.close_image_view).getVisibility());
    }

    // ---- J3 pair a meter

    @Test
    public void pairingScreenLetsTheMeterGoAndConnectsItAgain() throws Exception {
        run.withMeter();
        // open() requires the settings screen to be the first queued intent, so the guide flag is
        // cleared before launch.
        S.pref.edit().putBoolean("PREF_SHOW_GUIDE", false).commit();
        // Built here rather than through run so the test can pause and resume main to stand for
        // returning to it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        AppRun.await(() -> battery(main.get()) == R.drawable.img_battery_4);   // linked by the app, then onConnected
        // Once the meter is linked, a parameters file named after the meter must exist under
        // SpectrumGenius/params on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SpectrumGenius/params/" + MeterPeripheral.NAME + ".dat").isFile());

        main.get().getActionBar().getCustomView().findViewById(R.id.left_button).performClick();
        ActivityController<SettingActivity> settings = open(main.get(), SettingActivity.class);
        tapRow(settings.get(), R.id.listview, 0);   // "Bluetooth Pairing"
        ActivityController<BluetoothSettingActivity> pairing = open(settings.get(), BluetoothSettingActivity.class);
        // The meter is the first pairing row, and its toggle is checked because it is connected.
        assertEquals(MeterPeripheral.NAME, title(pairing.get(), R.id.listview, 0));
        assertTrue(((ToggleButton) cell(pairing.get(), R.id.listview, 0).findViewById(R.id.cell_checkbox)).isChecked());

        // Tapping the checked row lets the meter go, and currentMeter() is null at once.
        tapRow(pairing.get(), R.id.listview, 0);
        assertNull(S.meterManager.currentMeter());
        leave(pairing);
        leave(settings);
        // Returning to main is simulated by pause and resume; half a second of looper time lets
        // any reconnect attempt run, so the checks below would catch one.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The meter the user let go stays disconnected, and Main shows no battery.
        assertFalse(S.meterManager.getMeterAt(0).isConnected());
        assertEquals(0, battery(main.get()));

        main.get().getActionBar().getCustomView().findViewById(R.id.left_button).performClick();
        settings = open(main.get(), SettingActivity.class);
        tapRow(settings.get(), R.id.listview, 0);
        pairing = open(settings.get(), BluetoothSettingActivity.class);
        // A second tap on the same row reconnects; the wait ends once the meter is both current
        // and inited.
        tapRow(pairing.get(), R.id.listview, 0);
        AppRun.await(() -> S.meterManager.currentMeter() != null && S.meterManager.currentMeter().isInited());
        leave(pairing);
        leave(settings);
        main.pause().resume();
        // Back on main after the reconnect, the battery icon must show again.
        AppRun.await(() -> battery(main.get()) == R.drawable.img_battery_4);
    }

    // ---- J16 knowledge

    @Test
    public void everyKnowledgeTopicOpensItsPage() throws Exception {
        MainActivity main = run.main();
        // showKnowledge is the button's click handler, called here with a null view.
        main.showKnowledge(null);
        KnowledgeActivity knowledge = run.follow(main, KnowledgeActivity.class);
        int topics = ((ListView) knowledge.findViewById(R.id.listview)).getAdapter().getCount();
        // There are 22 topics; the loop, the last URL index and the distinct count below all
        // depend on this number.
        assertEquals(22, topics);
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < topics; i++) {
            // Each tap starts one WebBrowserActivity carrying url and title extras, and the intent
            // is read at once.
            tapRow(knowledge, R.id.listview, i);
            Intent intent = shadowOf(knowledge).getNextStartedActivity();
            assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
            String url = intent.getStringExtra("url");
            knowledge.getAssets().open(url.substring("file:///android_asset/".length())).close();
            urls.add(url);
            // The title extra must equal the text of the tapped row.
            assertEquals(title(knowledge, R.id.listview, i), intent.getStringExtra("title"));
            // Only the first topic is opened, to check that the browser loads the given URL and
            // puts the title in its action bar.
            if (i == 0) {
                WebBrowserActivity page = run.start(WebBrowserActivity.class, intent);
                assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_browser_activity_webview)).getLastLoadedUrl());
                TextView title = (TextView) page.getActionBar().getCustomView().findViewById(R.id.title_textview);
                assertEquals(intent.getStringExtra("title"), title.getText().toString());
            }
        }
        assertEquals("file:///android_asset/cct_en.html", urls.get(0));
        assertEquals("file:///android_asset/flicker_frequency_en.html", urls.get(21));
        // A distinct count of 22 means no two topics share a page.
        assertEquals(22, urls.stream().distinct().count());
    }

    // ---- J17 help, J18 purchase

    private List<String> helpPages(MainActivity main) throws Exception {
        // The right bar button opens help.
        main.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        HelpActivity help = run.follow(main, HelpActivity.class);
        List<String> pages = new ArrayList<String>();
        // Every row is tapped. Web pages are recorded as title=asset file and other screens by
        // short class name, so the list checks both the order and the targets.
        for (int i = 0; i < ((ListView) help.findViewById(R.id.listview)).getAdapter().getCount(); i++) {
            tapRow(help, R.id.listview, i);
            Intent intent = shadowOf(help).getNextStartedActivity();
            if (intent.getComponent().getClassName().equals(WebBrowserActivity.class.getName())) {
                help.getAssets().open(intent.getStringExtra("url").substring("file:///android_asset/".length())).close();
                pages.add(intent.getStringExtra("title") + "=" + intent.getStringExtra("url").replace("file:///android_asset/", ""));
            } else {
                pages.add(intent.getComponent().getShortClassName());
            }
        }
        return pages;
    }

    @Test
    public void helpEntriesOpenTheirPagesOrPurchase() throws Exception {
        // Without a store install there is no purchase entry.
        assertEquals(Arrays.asList("Instructions=Instruction_en.html", "About Us=copyright_en.html", "Contact Us=contact_us_en.html",
                "FAQ=faq_en.html", "Other Apps=apps_en.html"), helpPages(run.main()));

        // A new main is built after storeInstall so help is rebuilt with the store install in
        // effect; .PurchaseActivity then sits between FAQ and Other Apps.
        storeInstall();
        assertEquals(Arrays.asList("Instructions=Instruction_en.html", "About Us=copyright_en.html", "Contact Us=contact_us_en.html",
                "FAQ=faq_en.html", ".PurchaseActivity", "Other Apps=apps_en.html"), helpPages(run.main()));
    }

    @Test
    public void purchaseRefusesWithTheKeyResourcesShipped() throws Exception {
        storeInstall();
        MainActivity main = run.main();
        main.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        HelpActivity help = run.follow(main, HelpActivity.class);
        // Row 4 is the purchase entry, as the store-install list above shows.
        tapRow(help, R.id.listview, 4);
        try {
            // Building the purchase screen must throw with the key message; if it returns, the
            // AssertionError fails the test.
            run.follow(help, PurchaseActivity.class);
            throw new AssertionError("the purchase screen opened without a valid key");
        } catch (RuntimeException e) {
            assertEquals("The key is not correct.", e.getMessage());
        }
        // The refusal leaves PREF_ENABLE_AST_FUNCTION off.
        assertFalse(S.pref.getBoolean("PREF_ENABLE_AST_FUNCTION", false));
    }

    // ---- J26 dark calibration

    @Test
    public void darkCalibrationToggleSetsAndClearsItsFlag() throws Exception {
        MainActivity main = run.main();
        main.showDarkCalibration(null);
        DarkCalibrationActivity dark = run.follow(main, DarkCalibrationActivity.class);
        ImageView toggle = (ImageView) dark.findViewById(R.id.main_button_imageview);
        // While there is no dark data, the button shows btn_darken_on.
        assertEquals(R.drawable.btn_darken_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        assertFalse(S.hasDarkCalibrationData);   // set after the taking time
        // One second of looper time covers the taking time. After it the flag is set and the
        // button switches to btn_darken_off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(S.hasDarkCalibrationData);
        assertEquals(R.drawable.btn_darken_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // A second tap clears the data at once, with no delay, and the button goes back to
        // btn_darken_on.
        toggle.performClick();
        assertFalse(S.hasDarkCalibrationData);
        assertEquals(R.drawable.btn_darken_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    // ---- J27 newer-version prompt

    /**
     * Serves the version file at the app's URL, counting the requests: a server on this machine (any free port)
     * that the JVM's HTTP proxy setting points at, so the app's own URL reaches it. Stop it with stop(server).
     */
    private static HttpServer versionServer(String body, AtomicInteger requests) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // setting; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served; any other request gets the server's 404 and is not counted.
        server.createContext("/download/latest_version.txt", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the reply is not chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            // The count goes up only after the body is written and the exchange closed, so a test
            // that waits on it knows the reply has gone out.
            requests.incrementAndGet();
        });
        server.start();
        // These properties route plain HTTP URL connections through this server, which receives
        // the full URL as the request path and still matches the context above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /**
     * The properties are cleared first so that later connections do not try a proxy that is gone.
     */
    private static void stop(HttpServer server) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void newerVersionOnTheServerShowsTheDownloadPrompt() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // 4.0.6 on the first line is the version the prompt names.
        HttpServer server = versionServer("4.0.6\nfixes\n", requests);
        try {
            MainActivity main = run.main();
            // The prompt arrives some time after launch, and other dialogs may come first, so the
            // test waits for one titled check_version.
            AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && main.getString(R.string.check_version).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Version 4.0.6 is available. Do you want to download it?", shadowOf(prompt).getMessage().toString());
            // Clears earlier intents so the read after the click is the browser intent.
            startedScreens(main);
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // The positive button opens the download link from the app's resources with
            // ACTION_VIEW.
            assertEquals(main.getString(R.string.china_app_download_link), browser.getDataString());
        } finally {
            // Stopping in finally clears the proxy properties even when an assertion fails, so
            // they cannot reach other tests.
            stop(server);
        }
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // Parts compare as numbers: 1 against 2 decides at the first part and gives 1, the result
        // these cases use for a newer second version.
        assertEquals(1, APP.SGM.versionState("1.10.0", "2.0.0"));
        // For 4.0.5 against 4.1, the first parts are equal and the second parts 0 and 1 give 1,
        // even though 4.1 has fewer parts.
        assertEquals(1, APP.SGM.versionState("4.0.5", "4.1"));
        // 3.9.10 is older: the first parts 4 and 3 give 0, so the 10 is never compared.
        assertEquals(0, APP.SGM.versionState("4.0.5", "3.9.10"));
        // An empty second version gives -1.
        assertEquals(-1, APP.SGM.versionState("4.0.5", ""));
    }

    @Test
    public void sameVersionOrAStoreInstallShowsNoPrompt() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Serves the same version as the app, so the request is made but no prompt may follow.
        HttpServer server = versionServer("4.0.5\n", requests);
        try {
            MainActivity main = run.main();
            // Waits for the single request, then gives the main looper 300 ms in which a prompt
            // would have appeared.
            AppRun.await(() -> requests.get() == 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Another dialog may be the latest, so only a dialog titled check_version fails the
            // test.
            assertTrue(latest == null || !main.getString(R.string.check_version).equals(shadowOf(latest).getTitle().toString()));

            storeInstall();
            run.main();
            // The sleep is real time because the server runs on its own thread; the count is still
            // 1, so the store-install launch made no request.
            Thread.sleep(300);
            assertEquals(1, requests.get());
        } finally {
            stop(server);
        }
    }

    // ---- J29 open a sub-screen directly

    @Test
    public void subFunctionExtraOpensTheNamedScreen() throws Exception {
        storeInstall();
        S.pref.edit().putBoolean("PREF_SHOW_GUIDE", false).commit();
        // The ids and expected screens are parallel arrays, paired by index k.
        int[] ids = {R.id.action_settings, R.id.action_records, R.id.action_single_measurement, R.id.action_multiple_measurements,
                R.id.action_continuous_measurements, R.id.action_data_comparison, R.id.action_knowledge, R.id.action_help};
        Class<?>[] expected = {SettingActivity.class, RecordsActivity.class, ParameterChooserActivity.class,
                ParameterChooserActivity.class, ContinuousParameterChooserActivity.class, ComparisonChooseRecordActivity.class,
                KnowledgeActivity.class, HelpActivity.class};
        for (int k = 0; k < ids.length; k++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("invokeSubFunctionImmediately", ids[k]);
            // Each launch carries one menu id in invokeSubFunctionImmediately.
            MainActivity main = run.start(MainActivity.class, intent);
            Intent started = null;
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                // Only intents with a component count, and main must start exactly one, so a
                // second one trips assertNull.
                if (i.getComponent() != null) {
                    assertNull(started);
                    started = i;
                }
            }
            assertEquals(expected[k].getName(), started.getComponent().getClassName());
            // Indexes 2 and 3 are the single and multiple measurement ids; they share the chooser
            // and differ only in measurementMode.
            if (k == 2 || k == 3) {
                assertEquals(k == 2 ? "single" : "multiple", started.getStringExtra("measurementMode"));
            }
        }
        // An id that names no sub-function, here the list view's, must open no screen of the app.
        // startedScreens gives explicit intents a name beginning with a dot, so any such entry
        // fails.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("invokeSubFunctionImmediately", R.id.listview);
        for (String started : startedScreens(run.start(MainActivity.class, none))) {
            assertFalse(started, started.startsWith("."));
        }
    }
}
