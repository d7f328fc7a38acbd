/*
 * Robolectric tests for saving a new result, editing a stored record and opening its map, driven
 * through AppRun and the host helpers for GPS, camera and album. Rows are found by localized title
 * through position, row, detail, tap and saveButton. Dialogs are answered by choose, cancelDialog
 * and AppRun.answer, and child screens get their results through child, back and cancelCamera.
 * What was saved is checked with stored, which rereads the database with the session cache
 * cleared, and with read of the trial's JSON file. AppRun.samples() is called before the records
 * screens are used, so the demo trials are there to be listed or counted.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cc.calraria.asensetek.SpectrumGenius.host.AlbumApp;
import cc.calraria.asensetek.SpectrumGenius.host.CameraApp;
import cc.calraria.asensetek.SpectrumGenius.host.GpsFix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 save a result, J10 edit a record, J28 map of a record's position, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class RecordEditJobsTest {
    /**
     * Each test instance gets its own AppRun, which close releases afterwards.
     */
    private final AppRun run = new AppRun();

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void saveResultStoresWhatTheUserEntered() throws Exception {
        // The GPS fix is set before the save screen opens, so its GPS row shows this position.
        GpsFix.set(25.033, 121.5654);
        CameraApp.install();
        userSetting("Ann", "Acme");
        // Unit setting 1 is imperial, so a distance of 10 ft is stored as 10 × 0.3048 = 3.048 m.
        S.pref.edit().putInt("PREF_UNIT_SETTING", 1).commit();
        SaveResultActivity save = measureAndSave();
        // The save screen is prefilled with the defaults written by userSetting.
        assertEquals("Acme", detail(save, R.string.label_manufacturer));
        assertEquals("Ann", detail(save, R.string.label_agent));
        assertEquals("25.033, 121.5654", detail(save, R.string.label_gps));

        tap(save, R.string.label_product_name);
        AppRun.answer("Desk lamp");
        // Entering a product name also fills the filename.
        assertEquals("Desk lamp", detail(save, R.string.label_filename));

        save.takePicture(null);
        // On the save screen item 0 starts the camera.
        choose(0);
        assertEquals("content", CameraApp.answer(save).getScheme());  // FileProvider, given the screen
        tap(save, R.string.label_product_image);
        BitmapViewerActivity viewer = run.follow(save, BitmapViewerActivity.class);
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageview)).getDrawable();
        assertEquals(16, photo.getBitmap().getWidth()); // 64 px at the default Small size, 25 %
        save.takePicture(null);
        choose(0);
        // The first photo stays as the product image.
        cancelCamera(save);                                 // the photo taken stays

        tap(save, R.string.label_note);
        NoteEntryActivity note = child(save, NoteEntryActivity.class);
        ((EditText) note.findViewById(R.id.distance_edittext)).setText("10");
        ((EditText) note.findViewById(R.id.edittext)).setText("warm");
        // back hands the note screen's result to the save screen, as the system would.
        back(note, save);

        tap(save, R.string.label_gps);
        // Tapping the GPS row starts MapActivity with latitude and longitude as string extras.
        Intent map = shadowOf(save).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("25.033,121.5654", map.getStringExtra("latitude") + "," + map.getStringExtra("longitude"));

        saveButton(save).performClick();
        // Saving finishes on another thread, so the test waits until the screen is finishing.
        AppRun.await(() -> save.isFinishing());
        assertEquals(save.getString(R.string.msg_trial_saved), ShadowToast.getTextOfLatestToast());

        // The newest trial is the one just saved.
        Trial trial = stored(-1);
        assertEquals("Desk lamp", trial.getProduct().getName());
        assertEquals("Acme", trial.getProduct().getManufacturer().getName());
        assertEquals("Ann", trial.getAgent().getName());
        assertEquals("Desk lamp", trial.getFilename());
        assertEquals(0, (int) trial.getType());
        assertEquals("warm", trial.getNotes());
        assertEquals(3.048f, trial.getDistance(), 1e-4);
        assertEquals("121.5654", trial.getLongitude());
        assertTrue(new File(trial.getImagePath()).length() > 0);
        assertEquals(1, trial.getMeasurementList().size());
        // The raw data file holds the same entries as JSON, with one data point for the single
        // measurement.
        JSONObject file = new JSONObject(read(trial.getRawDataFile()));
        assertEquals("Desk lamp", file.getString("product_name"));
        assertEquals("Ann", file.getString("agent"));
        assertEquals("25.033", file.getString("latitude"));
        assertEquals(1, file.getJSONArray("data_points").length());
    }

    @Test
    public void saveRefusesAnIllegalFileNameAndNamesAnUnnamedProductByItsTime() throws Exception {
        // With GPS saving off, the save screen shows no GPS row.
        S.pref.edit().putBoolean("PREF_SHOULD_SAVE_GPS", false).commit();
        SaveResultActivity save = measureAndSave();
        assertEquals(-1, position(save, R.string.label_gps));

        save.takePicture(null);
        choose(0);
        // No camera app is installed in this test, so item 0 only shows the no-camera toast.
        assertEquals(save.getString(R.string.error_no_camera_found), ShadowToast.getTextOfLatestToast());
        save.takePicture(null);
        // Item 1 on the save screen picks from the album.
        choose(1);
        AlbumApp.answer(save);
        AppRun.idle();

        tap(save, R.string.label_filename);
        AppRun.answer("lamp/1");
        saveButton(save).performClick();
        AppRun.idle();
        // A slash is refused: the screen stays open and the trial count is still 3, the demo
        // trials only.
        assertEquals(save.getString(R.string.message_illegal_file_name), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        assertEquals(3, S.daoSession.getTrialDao().count());

        tap(save, R.string.label_filename);
        // Both filename and product name are empty, so the product is named by its time.
        AppRun.answer("");
        saveButton(save).performClick();
        AppRun.await(() -> save.isFinishing());
        Trial trial = stored(-1);
        // The generated name is a date and time of the form d/m/y hh:mm:ss, with digits only.
        assertTrue(trial.getProduct().getName(), trial.getProduct().getName().matches("\\d+/\\d+/\\d+ \\d\\d:\\d\\d:\\d\\d"));
        // GPS saving is off, so latitude is stored as an empty string.
        assertEquals("", trial.getLatitude());
        assertTrue(trial.getImagePath(), trial.getImagePath().endsWith("album-1.png"));
        // The raw data file name starts with "single-" for a single measurement.
        assertTrue(trial.getRawDataFile().getPath(), trial.getRawDataFile().getName().startsWith("single-"));
        assertTrue(trial.getRawDataFile().exists());
    }

    @Test
    public void editRecordSavesToTheDatabaseAndTheTrialFile() throws Exception {
        CameraApp.install();
        userSetting("Ann", "Acme");
        S.pref.edit().putInt("PREF_UNIT_SETTING", 1).commit();
        TrialInfoActivity info = recordInfo(0);
        // The record's folder before renaming; after the save it must be gone.
        File oldFolder = new File(stored(0).getStoragePath());
        assertTrue(oldFolder.isDirectory());

        // The right action bar button puts the screen into edit mode.
        info.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        tap(info, R.string.label_product_name);
        AppRun.answer("Bench lamp");
        tap(info, R.string.label_filename);
        AppRun.answer("bench");
        tap(info, R.string.label_manufacturer);
        // Items past the stored manufacturers lead to entering a new name, so the index equals the
        // manufacturer count.
        choose((int) S.daoSession.getManufacturerDao().count());  // "enter name", after the list
        AppRun.answer("Lumen Co");
        tap(info, R.string.label_agent);
        choose(0);
        info.takePicture(null);
        choose(1);
        assertEquals("content", CameraApp.answer(info).getScheme());  // FileProvider, given the screen
        tap(info, R.string.label_note);
        NoteEntryActivity note = child(info, NoteEntryActivity.class);
        ((EditText) note.findViewById(R.id.distance_edittext)).setText("10");
        back(note, info);
        // Saves both the database row and the trial's JSON file.
        info.onSavePressed(null);

        Trial trial = stored(0);
        assertEquals("Bench lamp", trial.getProduct().getName());
        assertEquals("Lumen Co", trial.getProduct().getManufacturer().getName());
        assertEquals("Ann", trial.getAgent().getName());
        assertEquals("bench", trial.getFilename());
        assertEquals(3.048f, trial.getDistance(), 1e-4);
        assertTrue(new File(trial.getImagePath()).length() > 0);
        // Renaming moves the record away from the old folder.
        assertFalse(oldFolder.exists());
        JSONObject file = new JSONObject(read(trial.getRawDataFile()));
        assertEquals("Bench lamp", file.getString("product_name"));
        assertEquals("Lumen Co", file.getString("manufacturer"));
        assertEquals("Ann", file.getString("agent"));
        assertEquals(3.048, file.getDouble("distance"), 1e-4);

        // outside edit mode the note opens read-only, in feet under the imperial unit
        tap(info, R.string.label_note);
        note = child(info, NoteEntryActivity.class);
        EditText distance = note.findViewById(R.id.distance_edittext);
        // The stored 3.048 m is shown again as 10.0 ft.
        assertEquals("10.0", distance.getText().toString());
        assertFalse(distance.isEnabled());
        assertEquals(note.getString(R.string.label_distanceFt), ((TextView) note.findViewById(R.id.distance_text)).getText().toString());
    }

    @Test
    public void editRefusesAnIllegalFileNameAndShowsAnAlbumPhotoAfterRemovingOne() throws Exception {
        // Record 2 gets an existing photo, so the photo menu offers to remove it.
        importedPhoto(2);
        TrialInfoActivity info = recordInfo(2);
        String filename = stored(2).getFilename();
        info.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        info.takePicture(null);
        // Item 0 removes the current photo, so the photo view turns invisible.
        choose(0);
        View photo = info.findViewById(R.id.photo_image_view);
        assertEquals(View.INVISIBLE, photo.getVisibility());
        info.takePicture(null);
        // Item 2 here picks from the album, and the photo shows again.
        choose(2);
        AlbumApp.answer(info);
        AppRun.idle();
        assertEquals(View.VISIBLE, photo.getVisibility());
        tap(info, R.string.label_product_name);
        AppRun.answer("");
        tap(info, R.string.label_filename);
        AppRun.answer("lamp:2");
        // A colon is refused: a toast, the toolbar stays (still in edit mode) and the stored
        // filename is unchanged.
        info.onSavePressed(null);
        assertEquals(info.getString(R.string.message_illegal_file_name), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, info.findViewById(R.id.toolbarLayout).getVisibility());
        assertEquals(filename, stored(2).getFilename());

        tap(info, R.string.label_filename);
        AppRun.answer("lamp 2");
        // A space is allowed, so the save goes through and the toolbar hides.
        info.onSavePressed(null);
        assertEquals(View.GONE, info.findViewById(R.id.toolbarLayout).getVisibility());
        Trial trial = stored(2);
        assertEquals("lamp 2", trial.getFilename());
        // An emptied product name is replaced by the record's time, as shown in its time row.
        assertEquals(detail(info, R.string.label_time), trial.getProduct().getName());
        assertTrue(trial.getImagePath(), trial.getImagePath().endsWith("album-1.png"));
    }

    @Test
    public void anAlbumPhotoWhoseProviderCannotBeReachedShowsNone() throws Exception {
        TrialInfoActivity info = recordInfo(2);
        info.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        info.takePicture(null);
        choose(2);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // The album answers with a content URI whose provider does not exist, so the image cannot
        // be loaded.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gone/images/1")));
        AppRun.idle();
        // The no-photo text is shown instead of an image.
        assertEquals(View.VISIBLE, info.findViewById(R.id.no_photo_text_view).getVisibility());
    }

    @Test
    public void editKeepsWhatACancelledDialogOrCameraLeavesAndACommaInTheNote() throws Exception {
        CameraApp.install();
        userSetting("Ann", "Acme");
        Trial sample = AppRun.samples().get(1);
        // Record 1 is given the default agent and manufacturer, with a comma in its note, before
        // its screen opens.
        sample.setAgent(S.daoSession.getAgentDao().load(S.pref.getLong("PREF_DEFAULT_AGENT_ID", 0)));
        sample.getProduct().setManufacturer(S.daoSession.getManufacturerDao().load(S.pref.getLong("PREF_DEFAULT_MANUFACTURER_ID", 0)));
        S.daoSession.getProductDao().update(sample.getProduct());
        sample.setNotes("red, green");
        S.daoSession.getTrialDao().update(sample);
        TrialInfoActivity info = recordInfo(1);

        info.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        tap(info, R.string.label_manufacturer);
        // Choosing to enter a new name and then cancelling must keep the current manufacturer; the
        // same goes for the agent below.
        choose((int) S.daoSession.getManufacturerDao().count());  // "enter name", then cancel
        cancelDialog();
        tap(info, R.string.label_agent);
        choose((int) S.daoSession.getAgentDao().count());
        cancelDialog();
        info.takePicture(null);
        choose(1);
        // The first camera call returns a photo; the second is cancelled and must not remove it.
        CameraApp.answer(info);
        info.takePicture(null);
        choose(1);
        cancelCamera(info);
        info.onSavePressed(null);

        Trial trial = stored(1);
        assertEquals("Acme", trial.getProduct().getManufacturer().getName());
        assertEquals("Ann", trial.getAgent().getName());
        // The comma in the note must survive the save.
        assertEquals("red, green", trial.getNotes());
        assertTrue(trial.getImagePath(), new File(trial.getImagePath()).length() > 0);
        JSONObject file = new JSONObject(read(trial.getRawDataFile()));
        assertEquals("Acme", file.getString("manufacturer"));
        assertEquals("Ann", file.getString("agent"));
        tap(info, R.string.label_note);
        NoteEntryActivity note = child(info, NoteEntryActivity.class);
        assertEquals("red, green", ((EditText) note.findViewById(R.id.edittext)).getText().toString());
    }

    @Test
    public void anImportedPhotoStaysThroughASecondSaveAfterARename() throws Exception {
        importedPhoto(0);
        TrialInfoActivity info = recordInfo(0);
        info.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        tap(info, R.string.label_filename);
        // The rename moves the record's folder; the imported photo must move with it.
        AppRun.answer("renamed");
        info.onSavePressed(null);
        info.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        // A second save after the rename must still find the photo at the stored path.
        info.onSavePressed(null);
        assertTrue(new File(stored(0).getImagePath()).exists());
    }

    @Test
    public void mapShowsTheRecordsStoredPosition() throws Exception {
        Trial trial = AppRun.samples().get(1);
        // Record 1 gets a position stored as strings before its screen opens.
        trial.setLatitude("25.033");
        trial.setLongitude("121.5654");
        S.daoSession.getTrialDao().update(trial);
        TrialInfoActivity info = recordInfo(1);
        assertEquals("25.033, 121.5654", detail(info, R.string.label_gps));

        tap(info, R.string.label_gps);
        MapActivity map = run.follow(info, MapActivity.class);
        WebView view = map.findViewById(R.id.web_browser_activity_webview);
        ShadowWebView web = shadowOf(view);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());   // the page first loaded
        assertEquals("file:///android_asset/mapGoogle.html", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());   // the map page
        assertEquals("javascript:setNewCenter(25.033,121.5654)", web.getLastLoadedUrl());
    }

    // ---- steps ----

    /** Agent and manufacturer rows chosen as defaults, as User Setting stores them. */
    private static void userSetting(String agent, String manufacturer) {
        // The agent row is inserted with a null id; the DAO assigns one, which the preference then
        // points to.
        Agent a = new Agent(null, agent);
        S.daoSession.getAgentDao().insert(a);
        Manufacturer m = new Manufacturer(null, manufacturer);
        S.daoSession.getManufacturerDao().insert(m);
        S.pref.edit().putLong("PREF_DEFAULT_AGENT_ID", a.getId()).putLong("PREF_DEFAULT_MANUFACTURER_ID", m.getId()).commit();
    }

    /** The demo trial gets a photo as an imported record has it: product.png in its folder. */
    private static void importedPhoto(int index) throws Exception {
        Trial sample = AppRun.samples().get(index);
        File imported = sample.getProductImageFile();
        // One byte makes the file exist and have a length above zero.
        Files.write(imported.toPath(), new byte[]{1});
        sample.setImagePath(imported.getPath());
        S.daoSession.getTrialDao().update(sample);
    }

    /** A trial as stored: read again from the DB, not the entity a screen holds (index -1: the last). */
    private static Trial stored(int index) {
        // Clearing the session drops cached entities, so the list holds rows freshly read from the
        // database and not objects a screen changed.
        S.daoSession.clear();
        List<Trial> trials = S.daoSession.getTrialDao().queryBuilder().list();
        // A negative index counts from the end, so -1 is the last trial.
        return trials.get(index < 0 ? trials.size() + index : index);
    }

    /** Main, records, the info button of a single-measurement row. */
    private TrialInfoActivity recordInfo(int index) throws Exception {
        // Makes sure the demo trials exist before the records screen lists them.
        AppRun.samples();
        RecordsActivity records = run.records(run.main());
        // The info icon of the chosen row opens that record's details.
        AppRun.cell(records, R.id.menu_listview, index).findViewById(R.id.info_imageview).performClick();
        return run.follow(records, TrialInfoActivity.class);
    }

    /** After the demo records: Main, single, chooser, Next, measure, then the result screen's save button. */
    private SaveResultActivity measureAndSave() throws Exception {
        AppRun.samples();
        MainActivity main = run.withMeter().main();
        // The measured light is 3000 K at 500 lux.
        run.meter.setLight(AppRun.planck(3000), 500);
        main.showSingleMeasurement(null);
        ParameterChooserActivity chooser = run.follow(main, ParameterChooserActivity.class);
        chooser.nextStep(null);
        SingleResultActivity result = run.measure(chooser, SingleResultActivity.class);
        result.saveResult(null);
        return run.follow(result, SaveResultActivity.class);
    }

    /** The list position of the row with this title, or -1. */
    private static int position(Activity screen, int title) {
        return AppRun.rowTitled(screen.findViewById(R.id.listview), screen.getString(title));
    }

    private static int row(Activity screen, int title) {
        int i = position(screen, title);
        // Fails with the row's title rather than an index error when the row is missing.
        assertTrue("no row " + screen.getString(title), i >= 0);
        return i;
    }

    private static String detail(Activity screen, int title) {
        return AppRun.detail(screen, R.id.listview, row(screen, title));
    }

    private static void tap(Activity screen, int title) {
        AppRun.tapRow(screen, R.id.listview, row(screen, title));
    }

    private static View saveButton(Activity screen) {
        // The Save row is a list cell, and its title text view is what takes the tap.
        return AppRun.cell(screen, R.id.listview, row(screen, R.string.label_save)).findViewById(R.id.cell_title_textview);
    }

    /** Taps an item of the open list dialog. */
    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Drains the looper so that whatever the item started takes effect before the next step.
        AppRun.idle();
    }

    /** Cancels the latest input dialog. */
    private static void cancelDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
    }

    /** The camera the screen started comes back cancelled. */
    private static void cancelCamera(Activity screen) {
        // Takes the camera request off the queue and answers it with RESULT_CANCELED and no data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppRun.idle();
    }

    /** Opens the screen the parent started for a result. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T child(Activity parent, Class<T> screen) {
        // Takes the request off the queue, so the next call to child sees the following request.
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Starting with the same intent passes the parent's extras on to the child.
        return run.start(screen, intent);
    }

    /** Back on the child; its result goes to the parent, as the system delivers it. */
    private static void back(Activity child, Activity parent) {
        child.onBackPressed();
        // The child's intent is the one the parent started, so the shadow can pair the result with
        // its request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.idle();
    }

    private static String read(File file) throws Exception {
        // The trial files are read as UTF-8 JSON.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
