package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each added screen opened from its caller, with the caller's extras. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetMeters() {
        SpectrumMeterManager.mMeters.clear();
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static View rowView(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    /** Builds the screen the caller has just started, with the caller's intent. */
    private static <T extends Activity> ActivityController<T> opened(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static int pixelOf(ImageView imageView, double fx, double fy) {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        return bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
    }

    @Test
    public void helpRowOpensItsAssetPageInTheBrowser() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        tapRow(help, 0);

        WebBrowserActivity browser = opened(help, WebBrowserActivity.class).get();
        WebView webView = (WebView) browser.findViewById(R.id.web_browser_activity_webview);
        assertEquals("file:///android_asset/Instruction_en.html", shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) browser.getActionBar().getCustomView().findViewById(R.id.title_textview);
        assertEquals(app.getResources().getStringArray(R.array.help_activity_menu_items_for_china)[0], title.getText().toString());
    }

    @Test
    public void unitRowOpensTheUnitScreenWhoseImperialRowStoresOne() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapRow(settings, 7);   // "Unit"

        UnitSettingActivity unit = opened(settings, UnitSettingActivity.class).get();
        tapRow(unit, 1);
        assertEquals(1, S.pref.getInt("PREF_UNIT_SETTING", 0));
        assertTrue(((ToggleButton) rowView(unit, 1).findViewById(R.id.cell_checkbox)).isChecked());
    }

    @Test
    public void guideLeftByBackIsNotReopenedByMain() {
        // A store install: no version check over the network.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        IndicatorActivity guide = opened(main.get(), IndicatorActivity.class).get();
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertFalse(S.pref.getBoolean("PREF_SHOW_GUIDE", true));

        main.pause().resume();
        for (Intent started; (started = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null
                    && started.getComponent().getClassName().equals(IndicatorActivity.class.getName()));
        }
    }

    @Test
    public void pairingScreenListsTheMeterThenConnectsAndDisconnectsIt() throws Exception {
        MeterPeripheral.install();
        S.meterManager = new SpectrumMeterManager(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapRow(settings, 0);   // "Bluetooth Pairing"

        ActivityController<BluetoothSettingActivity> controller = opened(settings, BluetoothSettingActivity.class);
        final BluetoothSettingActivity pairing = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(S.meterManager.mIsSetting);
        assertEquals(MeterPeripheral.NAME, ((TextView) rowView(pairing, 0).findViewById(R.id.cell_title_textview)).getText().toString());
        // The open screen keeps BaseActivity from connecting the meter by itself.
        assertFalse(S.meterManager.getMeterAt(0).isConnected());

        tapRow(pairing, 0);
        idleUntil(() -> S.meterManager.getMeterAt(0).isInited());
        assertEquals(MeterPeripheral.NAME, S.meterManager.currentMeter().getName());
        assertTrue(((ToggleButton) rowView(pairing, 0).findViewById(R.id.cell_checkbox)).isChecked());

        tapRow(pairing, 0);
        assertNull(S.meterManager.currentMeter());
        controller.pause();
        assertFalse(S.meterManager.mIsSetting);
        // Back in front (after a dialog, say), the screen still keeps the meter the user let go.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(S.meterManager.getMeterAt(0).isConnected());
    }

    @Test
    public void gpsRowOfARecordOpensTheMapAtItsPosition() {
        Intent info = new Intent(app, TrialInfoActivity.class)
                .putExtra("product", "Lamp").putExtra("latitude", "25.0330").putExtra("longitude", "121.5654");
        TrialInfoActivity trialInfo = Robolectric.buildActivity(TrialInfoActivity.class, info).setup().get();
        tapRow(trialInfo, 6);   // section 1, row 3: GPS

        MapActivity map = opened(trialInfo, MapActivity.class).get();
        WebView webView = (WebView) map.findViewById(R.id.web_browser_activity_webview);
        assertEquals("file:///android_asset/mapGoogle.html", shadowOf(webView).getLastLoadedUrl());
        // Once the page has loaded, the map is centred on the record's position.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals("javascript:setNewCenter(25.0330,121.5654)", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordPhotoOpensInTheViewer() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent info = new Intent(app, TrialInfoActivity.class).putExtra("trialImagePath", photo.getPath());
        TrialInfoActivity trialInfo = Robolectric.buildActivity(TrialInfoActivity.class, info).setup().get();
        trialInfo.takePicture(null);

        BitmapViewerActivity viewer = opened(trialInfo, BitmapViewerActivity.class).get();
        ImageView imageView = (ImageView) viewer.findViewById(R.id.imageview);
        assertEquals(40, imageView.getDrawable().getIntrinsicWidth());
        assertEquals(Color.RED, pixelOf(imageView, 0.5, 0.5));
    }

    /** The demo trials the Application inserts on first run (in an AsyncTask). */
    private List<Trial> sampleTrials() throws Exception {
        idleUntil(() -> S.daoSession.getTrialDao().count() == 3);
        return S.daoSession.getTrialDao().loadAll();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void singleResultShowsTheRecordsPointOnBothCieDiagrams() throws Exception {
        Trial trial = sampleTrials().get(0);
        Measurement measurement = trial.getMeasurementList().get(0);
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        records.showSingleTrialResult(trial);
        SingleResultActivity result = opened(records, SingleResultActivity.class).get();

        double[][] points = {
                {0.114 + measurement.getX() * 0.965, 0.905 - measurement.getY() * 0.965},
                {0.114 + measurement.getU() * 1.315, 0.905 - measurement.getV() * 1.313}};
        String[] titles = {"CIE1931", "CIE1976"};
        View page = result.findViewById(R.id.frame_layout);
        for (int k = 0; k < 2; k++) {
            while (page.findViewById(R.id.title_textview) == null || !((TextView) page.findViewById(R.id.title_textview))
                    .getText().toString().equals(S.localizedNameForParam(result, titles[k]))) {
                result.showNextPage(null);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ImageView imageView = (ImageView) page.findViewById(R.id.imageview);
            assertEquals(Color.YELLOW, pixelOf(imageView, points[k][0], points[k][1]));
        }
    }

    @Test
    public void comparisonShowsTheCriPageOfBothRecords() throws Exception {
        List<Trial> trials = sampleTrials();
        ComparisonChooseRecordActivity chooser = Robolectric.buildActivity(ComparisonChooseRecordActivity.class).setup().get();
        tapRow(chooser, 0);
        tapRow(chooser, 1);
        chooser.nextStep(null);
        ComparisonResultActivity result = opened(chooser, ComparisonResultActivity.class).get();
        result.showNextPage(null);
        result.showNextPage(null);
        shadowOf(Looper.getMainLooper()).idle();

        View page = result.findViewById(R.id.frame_layout);
        assertEquals(result.getString(R.string.title_cri), ((TextView) page.findViewById(R.id.title_textview)).getText().toString());
        assertEquals(trials.get(0).getProduct().getName(), ((TextView) page.findViewById(R.id.first_title_textview)).getText().toString());
        assertEquals(trials.get(1).getProduct().getName(), ((TextView) page.findViewById(R.id.second_title_textview)).getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
    }
}
