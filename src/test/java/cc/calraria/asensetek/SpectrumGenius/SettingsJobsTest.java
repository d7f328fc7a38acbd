/*
 * Runs the settings screens end to end. Each test opens SettingActivity from Main's left
 * action-bar button, then taps a row of its list by position and follows the activity that starts.
 * The checks cover both the values stored in S.pref and the text the lists show. Dialogs are
 * answered through AppRun.answer, and popups are driven through Robolectric shadows. Row positions
 * depend on whether a meter is connected: the settings list has 11 rows with one and 9 without.
 * Because of that, the unit, device-cache and other rows sit at different indexes in different
 * tests.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cc.calraria.asensetek.SpectrumGenius.host.MeterPeripheral;

import static cc.calraria.asensetek.SpectrumGenius.AppRun.answer;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.bottomButton;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.cell;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.click;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.detail;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.list;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.rowTitled;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.tapRow;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J19, J20, J22-J25: the settings screens, reached as a user does (Main's left action-bar button, then a row of
 * the settings list by its position), and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final AppRun run = new AppRun();

    @After
    public void close() throws Exception {
        run.close();
    }

    // ---- J19 integration time

    @Test
    public void integrationTimeSetByStepperAndDialogIsStoredAndShownInTheSummary() throws Exception {
        SettingActivity settings = settings();
        // With default prefs, row 1 of the settings list summarises the integration time as
        // automatic.
        assertEquals("Auto", detail(settings, R.id.listview, 1));
        IntegrationTimeSettingActivity screen = open(settings, 1, IntegrationTimeSettingActivity.class);

        // Turning auto off adds the manual rows, giving four: the stepper is at position 2 and the
        // save row at 3.
        tapRow(screen, R.id.listview, 0);                                     // auto off: manual rows appear
        assertEquals(4, list(screen, R.id.listview).getAdapter().getCount());
        click(cell(screen, R.id.listview, 2), R.id.stepper_right_imageview); // 6 -> 7
        // Tapping the stepper's number opens an input dialog filled with the current value.
        click(cell(screen, R.id.listview, 2), R.id.stepper_textview);
        assertEquals("7", dialogText());
        answer("1500");
        click(cell(screen, R.id.listview, 3), R.id.cell_title_textview);   // the save row

        // Saving finishes the screen and writes both the auto flag and the time.
        assertTrue(screen.isFinishing());
        assertFalse(S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true));
        assertEquals(1500, S.pref.getInt("PREF_INTEGRATION_TIME", 0));
        // The time is stored in milliseconds and shown in seconds, so 1500 is summarised as 1.5s.
        assertEquals("1.5s", detail(settings, R.id.listview, 1));
    }

    @Test
    public void integrationTimeIsClampedTo6To16000AndUnreadableInputKeepsIt() throws Exception {
        // Auto is off from the start, so the manual rows are there as soon as the screen opens.
        S.pref.edit().putBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", false).commit();
        IntegrationTimeSettingActivity screen = open(settings(), 1, IntegrationTimeSettingActivity.class);

        click(cell(screen, R.id.listview, 2), R.id.stepper_left_imageview); // 6 - 1 stays 6
        assertEquals("6", stepperText(screen, 2));
        click(cell(screen, R.id.listview, 2), R.id.stepper_textview);
        // 20000 is above the upper limit and becomes 16000, which the footer shows as 16 s.
        answer("20000");
        assertEquals("16000", stepperText(screen, 2));
        assertEquals("An integration time of 16 s will be used.", footer(screen, 3));
        // At the upper limit the plus button leaves the value unchanged.
        click(cell(screen, R.id.listview, 2), R.id.stepper_right_imageview);
        assertEquals("16000", stepperText(screen, 2));
        click(cell(screen, R.id.listview, 2), R.id.stepper_textview);
        answer("99999999999");                                             // not an int: ignored
        assertEquals("16000", stepperText(screen, 2));
        click(cell(screen, R.id.listview, 2), R.id.stepper_textview);
        // 0 is below the lower limit, so it becomes 6, and that is the value the save row stores.
        answer("0");
        click(cell(screen, R.id.listview, 3), R.id.cell_title_textview);
        assertEquals(6, S.pref.getInt("PREF_INTEGRATION_TIME", 0));
    }

    // ---- J20 PC address and port

    @Test
    public void pcAddressAndPortAreStoredAndEmptyOrUnreadableInputIsRefused() throws Exception {
        SettingActivity settings = settings();
        PCSettingActivity screen = open(settings, 2, PCSettingActivity.class);
        // Row 0 holds the address and row 1 the port. The first answers for each are valid and get
        // stored.
        assertEquals(5050, S.pref.getInt("PREF_PC_PORT", 0));              // a first visit stores the default port

        tapRow(screen, R.id.listview, 0);
        answer("127.0.0.1");
        tapRow(screen, R.id.listview, 1);
        answer("6000");
        tapRow(screen, R.id.listview, 0);
        // An empty address and a port of "6x" are both refused, so the values stored before
        // remain.
        answer("");
        tapRow(screen, R.id.listview, 1);
        answer("6x");
        tapRow(screen, R.id.listview, 0);                                   // typed, then Cancel
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("10.0.0.9");
        // Text typed before Cancel must not be kept. Idling lets the dialog's listeners run before
        // the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();

        // After two refusals and a cancel, the prefs and the rows still hold the first valid
        // answers.
        assertEquals("127.0.0.1", S.pref.getString("PREF_PC_ADDRESS", ""));
        assertEquals(6000, S.pref.getInt("PREF_PC_PORT", 0));
        assertEquals("127.0.0.1", detail(screen, R.id.listview, 0));
        assertEquals("6000", detail(screen, R.id.listview, 1));
    }

    // ---- J22 user setting (rows: 0 agent header, 1 no agent, agents..., manufacturer header, no manufacturer, ...)

    @Test
    public void agentsAndManufacturersAreAddedRenamedChosenAndDeleted() throws Exception {
        // Row 4 of the settings list opens the agent and manufacturer screen.
        IdentitySettingActivity screen = open(settings(), 4, IdentitySettingActivity.class);
        add(screen, R.id.action_add_agent, "Alice");
        add(screen, R.id.action_add_agent, "Bob");
        add(screen, R.id.action_add_manufacturer, "Acme");
        // The seven rows are: agent header, no agent, two agents, manufacturer header, no
        // manufacturer, and the one manufacturer.
        assertEquals(7, list(screen, R.id.listview).getAdapter().getCount());

        tapRow(screen, R.id.listview, 3);                                      // Bob
        tapRow(screen, R.id.listview, 6);                                      // Acme
        Agent bob = S.daoSession.getAgentDao().queryBuilder().where(AgentDao.Properties.Name.eq("Bob")).unique();
        // Choosing an agent row stores that agent's id as the default.
        assertEquals((long) bob.getId(), S.pref.getLong("PREF_DEFAULT_AGENT_ID", 0));
        assertTrue(S.pref.getLong("PREF_DEFAULT_MANUFACTURER_ID", 0) > 0);
        // The cell built again for row 3 shows its checkbox ticked.
        assertTrue(((android.widget.ToggleButton) cell(screen, R.id.listview, 3).findViewById(R.id.cell_checkbox)).isChecked());

        // The accessory image opens a rename dialog, and the new name reaches both the row and the
        // table.
        click(cell(screen, R.id.listview, 6), R.id.cell_accessory_image_view);
        answer("Acme Lighting");
        assertEquals("Acme Lighting", title(screen, R.id.listview, 6));
        assertEquals("Acme Lighting", S.daoSession.getManufacturerDao().loadAll().get(0).getName());

        // In edit mode, each row's edit button deletes that row.
        screen.toggleEditMode(bottomButton(screen, R.string.label_edit));
        click(cell(screen, R.id.listview, 3), R.id.cell_edit_button);      // delete Bob, the default agent
        assertEquals(1, S.daoSession.getAgentDao().count());
        // The -1 fallback tells a stored 0 apart from a missing key, so this proves the default
        // agent id was reset to 0.
        assertEquals(0, S.pref.getLong("PREF_DEFAULT_AGENT_ID", -1));
        // With the default agent deleted, the remaining agent is at row 2.
        assertEquals("Alice", title(screen, R.id.listview, 2));
    }

    @Test
    public void emptyAndDuplicateNamesAreRefusedWhenAddingAndRenaming() throws Exception {
        IdentitySettingActivity screen = open(settings(), 4, IdentitySettingActivity.class);
        add(screen, R.id.action_add_agent, "Alice");
        // An empty name is refused with a toast and adds nothing.
        add(screen, R.id.action_add_agent, "");
        assertEquals("The name cannot be empty.", ShadowToast.getTextOfLatestToast());
        add(screen, R.id.action_add_agent, "Bob");
        // Adding a second agent with an existing agent name is refused.
        add(screen, R.id.action_add_agent, "Alice");
        assertEquals("This name already exists.", ShadowToast.getTextOfLatestToast());
        click(cell(screen, R.id.listview, 3), R.id.cell_accessory_image_view); // rename Bob to Alice
        answer("Alice");
        assertEquals("This name already exists.", ShadowToast.getTextOfLatestToast());
        add(screen, R.id.action_add_manufacturer, "Alice");                   // another table: allowed

        // Both agents remain, and the second keeps its own name because the rename was refused.
        // The manufacturer table accepted the same name.
        assertEquals(2, S.daoSession.getAgentDao().count());
        assertEquals("Bob", S.daoSession.getAgentDao().loadAll().get(1).getName());
        assertEquals(1, S.daoSession.getManufacturerDao().count());
    }

    // ---- J23 capture images

    @Test
    public void captureImagesOnOffAndSizeAreStored() throws Exception {
        SettingActivity settings = settings();
        // Row 5 of the settings list opens the image-capture screen.
        SaveImageSettingActivity screen = open(settings, 5, SaveImageSettingActivity.class);
        tapRow(screen, R.id.listview, 1);
        // Item 0 of the size dialog stores 100, which the row shows as "Large".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRun.idle();
        assertEquals(100, S.pref.getInt("PREF_SAVE_IMAGE_SIZE", 0));
        assertEquals("Large", detail(screen, R.id.listview, 1));
        // The row count with capture on is kept so the drop after switching it off can be checked.
        int rowsWhileOn = list(screen, R.id.listview).getAdapter().getCount();

        tapRow(screen, R.id.listview, 0);
        assertFalse(S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true));
        // With capture off, the list shrinks to two rows.
        assertEquals(2, list(screen, R.id.listview).getAdapter().getCount());
        assertTrue(rowsWhileOn > 2);
        // The main settings list updates its row 5 summary too.
        assertEquals("Off", detail(settings, R.id.listview, 5));
    }

    // ---- J24 GPS, temperature and humidity, precision, unit

    @Test
    public void gpsTempHumPrecisionAndUnitAreStoredWithAnLppMeter() throws Exception {
        // A connected meter adds rows, bringing the list to 11, with temperature and humidity at
        // row 7.
        SettingActivity settings = settings(run.withMeter().main());
        assertEquals(11, list(settings, R.id.listview).getAdapter().getCount());
        assertEquals("Temperature & Humidity", title(settings, R.id.listview, 7));

        GPSSettingActivity gps = open(settings, 6, GPSSettingActivity.class);
        TempHumSettingActivity tempHum = open(settings, 7, TempHumSettingActivity.class);
        PrecisionSettingActivity precision = open(settings, 8, PrecisionSettingActivity.class);
        for (Activity screen : new Activity[] {gps, tempHum, precision}) {
            tapRow(screen, R.id.listview, 0);                                  // the row, not its switch
            // The looper clock is moved on 100 ms so work the tap posts with a delay up to that
            // runs before the next screen is handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // After one tap each, GPS reads off while temperature and humidity and precision read on.
        assertFalse(shownSwitch(gps).isChecked());
        assertTrue(shownSwitch(tempHum).isChecked() && shownSwitch(precision).isChecked());
        UnitSettingActivity unit = open(settings, 9, UnitSettingActivity.class);
        // Row 1 of the unit screen selects imperial, stored as 1.
        tapRow(unit, R.id.listview, 1);

        assertFalse(S.pref.getBoolean("PREF_SHOULD_SAVE_GPS", true));
        assertTrue(S.pref.getBoolean("PREF_HAS_TEMP_HUM", false));
        assertTrue(S.pref.getBoolean("PREF_SLOW_MODE", false));
        assertEquals(1, S.pref.getInt("PREF_UNIT_SETTING", 0));
        // Rows 6 to 9 of the main list reflect each of the four choices.
        assertEquals("Off", detail(settings, R.id.listview, 6));
        assertEquals("On", detail(settings, R.id.listview, 7));
        assertEquals("On", detail(settings, R.id.listview, 8));
        assertEquals("Imperial", detail(settings, R.id.listview, 9));
    }

    @Test
    public void withoutAnLppMeterTheProRowsAreHiddenAndTheLastRowCleansTheCache() throws Exception {
        SettingActivity settings = settings();
        // Without a meter there are 9 rows: unit moves to row 7, and row 8 opens the device cache
        // list.
        assertEquals(9, list(settings, R.id.listview).getAdapter().getCount());
        assertEquals("Unit", title(settings, R.id.listview, 7));
        // The test passes only if row 8 starts DeviceListActivity.
        open(settings, 8, DeviceListActivity.class);
    }

    @Test
    public void theUnitSwitchesNotesBetweenMetricAndImperial() throws Exception {
        SettingActivity settings = settings();
        // Without a meter the unit screen is at row 7, and row 1 of it picks imperial.
        tapRow(open(settings, 7, UnitSettingActivity.class), R.id.listview, 1);
        NoteEntryActivity near = note(25f, 0.2f);                  // 0.656 ft, shown with its decimals, not as 0
        assertEquals("0.656168", ((EditText) near.findViewById(R.id.distance_edittext)).getText().toString());
        near.onBackPressed();
        // Going back converts the shown feet back to metres, so 0.656168 ft returns as 0.2.
        assertEquals(0.2f, shadowOf(near).getResultIntent().getFloatExtra("distance", 0), 0.001f);
        // With imperial units, 25 °C is shown as 77 °F and 3.048 m as 10.0 ft.
        NoteEntryActivity imperial = note(25f, 3.048f);
        assertEquals("Temperature (°F)", ((TextView) imperial.findViewById(R.id.temperature_text)).getText().toString());
        assertEquals("77", ((EditText) imperial.findViewById(R.id.temperature_edittext)).getText().toString());
        assertEquals("10.0", ((EditText) imperial.findViewById(R.id.distance_edittext)).getText().toString());
        imperial.onBackPressed();
        Intent back = shadowOf(imperial).getResultIntent();
        // The result intent still carries metric values, whatever the display unit.
        assertEquals(25f, back.getFloatExtra("temperature", 0), 0.01f);
        assertEquals(3.048f, back.getFloatExtra("distance", 0), 0.001f);

        // Row 0 switches back to metric, and the main list's row 7 follows.
        tapRow(open(settings, 7, UnitSettingActivity.class), R.id.listview, 0);
        assertEquals("Metric", detail(settings, R.id.listview, 7));
        NoteEntryActivity metric = note(25f, 3.048f);
        assertEquals("Temperature (°C)", ((TextView) metric.findViewById(R.id.temperature_text)).getText().toString());
        assertEquals("25", ((EditText) metric.findViewById(R.id.temperature_edittext)).getText().toString());
    }

    // ---- J25 clean device cache

    @Test
    public void cleanDeviceCacheListsTheMetersParameterFilesAndDeletesTheChosenOne() throws Exception {
        SettingActivity settings = settings(run.withMeter().main());
        // Parameter files live in SpectrumGenius/params on external storage.
        File params = new File(Environment.getExternalStorageDirectory(), "SpectrumGenius/params");
        final File cached = new File(params, MeterPeripheral.NAME + ".dat");
        assertTrue(cached.exists());                                         // written by the app on connect
        // Three extra files are added: another .dat file, a file that is not .dat, and a .dat file
        // with a short name.
        File other = new File(params, "ALP0000000000001.dat");
        File notACache = new File(params, "readme.txt");
        File shortName = new File(params, "LPP01.dat");
        assertTrue(other.createNewFile() && notACache.createNewFile() && shortName.createNewFile());

        // With a meter connected, the device cache row is row 10.
        DeviceListActivity screen = open(settings, 10, DeviceListActivity.class);
        ListView rows = list(screen, R.id.menu_listview);
        // Only the three .dat files are listed. The short-named one keeps its ".dat" in its title,
        // while the others are titled without it.
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(rowTitled(rows, "LPP01.dat") >= 0);
        int row = rowTitled(rows, MeterPeripheral.NAME);
        screen.toggleEditMode(screen.findViewById(R.id.edit_textview));
        // In edit mode a row's edit button deletes its file. The deletion runs in the background,
        // so the test waits for the file to disappear and then idles so the list refreshes.
        click(cell(screen, R.id.menu_listview, row), R.id.cell_edit_button);
        AppRun.await(() -> !cached.exists());
        AppRun.idle();
        // Only the chosen file is removed, and the list drops to two rows.
        assertTrue(other.exists() && notACache.exists() && shortName.exists());
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(rowTitled(rows, "ALP0000000000001") >= 0);
    }

    // ---- steps

    private SettingActivity settings() throws Exception {
        return settings(run.main());
    }

    private SettingActivity settings(MainActivity main) throws Exception {
        // Main's custom action-bar view carries the left button that opens settings.
        main.getActionBar().getCustomView().findViewById(R.id.left_button).performClick();
        return run.follow(main, SettingActivity.class);
    }

    private <T extends Activity> T open(Activity from, int row, Class<T> screen) throws Exception {
        // Every screen reached this way keeps its rows in R.id.listview.
        tapRow(from, R.id.listview, row);
        return run.follow(from, screen);
    }

    private NoteEntryActivity note(float celsius, float metres) {
        // Temperature is given in Celsius and distance in metres. Humidity and lamp warming time
        // are set to -999f, which no test here checks.
        Intent intent = new Intent().putExtra("notes", "").putExtra("temperature", celsius).putExtra("humidity", -999f)
                .putExtra("distance", metres).putExtra("lamp_warming_time", -999f);
        return run.start(NoteEntryActivity.class, intent);
    }

    /** Opens the add popup, picks the item and answers its name dialog. */
    private void add(IdentitySettingActivity screen, int item, String name) {
        screen.addAgentOrManufacturer(bottomButton(screen, R.string.label_add));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen menu item, the same as a tap on
        // it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        answer(name);
    }

    /** The switch of the row on screen (not a cell built anew). */
    private static ToggleButton shownSwitch(Activity a) {
        // Reads child 0 of the live ListView rather than an adapter-built cell, so it shows the
        // switch state the screen actually holds. The switch is the first child of the right
        // accessory layout.
        return (ToggleButton) ((ViewGroup) list(a, R.id.listview).getChildAt(0).findViewById(R.id.cell_right_accessory_layout)).getChildAt(0);
    }

    private static String stepperText(Activity a, int position) {
        return ((TextView) cell(a, R.id.listview, position).findViewById(R.id.stepper_textview)).getText().toString();
    }

    private static String footer(Activity a, int position) {
        return ((TextView) cell(a, R.id.listview, position).findViewById(R.id.cell_footer_textview)).getText().toString();
    }

    private static String dialogText() {
        // Reads the EditText of the latest alert dialog, which is the value the dialog opened
        // with.
        return ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
    }
}
