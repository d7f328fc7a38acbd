/*
 * Walks the data-filter settings the way a user does. filters() opens Settings from main's left
 * action-bar button, taps row 3 and follows into the filter list. The helpers add filters through
 * the add button and the input dialog, open a row's popup to rename or edit it, and descend into a
 * parameter's range editor. Results are checked in the database through S.daoSession, in the
 * default-filter id stored in preferences and in the screens' rows. The last step colours a demo
 * trial's summary value. filters() keeps mMain and mSettings so later steps can read Settings'
 * detail text and open Records.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static cc.calraria.asensetek.SpectrumGenius.AppRun.answer;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.bottomButton;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.cell;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.click;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.detail;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.list;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.tapRow;
import static cc.calraria.asensetek.SpectrumGenius.AppRun.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job J21, data filters: made and chosen in Settings, "Data Filter" (row 3), their parameters edited, and the
 * default filter marking out-of-range values in the result table.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {
    /**
     * Row positions in the filter's 21-row parameter list.
     */
    private static final int CCT = 0, CRI = 1, FLICKER_FREQUENCY = 18;

    private final AppRun run = new AppRun();
    private MainActivity mMain;
    private SettingActivity mSettings;

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void defaultFilterWithANarrowedCctRangeMarksTheCctOfASavedResultRed() throws Exception {
        DataFilterSettingActivity filters = filters();
        // The new filter appears at row 1; row 0 is not a stored filter, since two added filters
        // give a DAO count of 2 but occupy rows 1 and 2.
        add(filters, "Office");
        // Tapping a filter makes it the default, which Settings shows as row 3's detail.
        tapRow(filters, R.id.listview, 1);
        assertEquals("Office", detail(mSettings, R.id.listview, 3));

        DataFilterDetailActivity detail = editFilter(filters, 1);
        assertEquals(21, list(detail, R.id.listview).getAdapter().getCount());
        DataFilterParameterActivity cct = editParameter(detail, CCT);
        click(cell(cct, R.id.listview, 0), R.id.stepper_textview);        // the Max dialog
        answer("2000");
        // The left arrow steps down by 100: 2000 becomes 1900.
        click(cell(cct, R.id.listview, 0), R.id.stepper_left_imageview);  // one step of 100 down
        assertEquals("1900", stepper(cct, 0));
        cct.onBackPressed();
        assertEquals("0 – 1900 K", detail(detail, R.id.listview, CCT));

        // The first demo trial is Standard A at about 2856 K, outside 0–1900, so its CCT turns red
        // while CRI, left at its default range, does not.
        TextView cctValue = summaryValue(S.localizedNameForParam(mMain, "CCT"));
        assertEquals(Color.RED, cctValue.getCurrentTextColor());
        assertNotEquals(Color.RED, summaryValue(S.localizedNameForParam(mMain, "CRI")).getCurrentTextColor());
    }

    @Test
    public void parametersAreSwitchedOneByOneOrAllAtOnce() throws Exception {
        DataFilterSettingActivity filters = filters();
        add(filters, "Office");
        DataFilterDetailActivity detail = editFilter(filters, 1);
        // With CRI off, the first press turns every parameter on and keeps "Select None"; the
        // second turns all of them off, and only then does the label read "Select All".
        TextView selectAll = (TextView) detail.getActionBar().getCustomView().findViewById(R.id.right_button);
        assertEquals("Select None", selectAll.getText().toString());

        // Tapping a row flips that parameter's active flag in the database.
        tapRow(detail, R.id.listview, CRI);
        assertFalse(parameter("CRI").getActive());
        selectAll.performClick();
        assertEquals("Select None", selectAll.getText().toString());
        assertTrue(parameter("CRI").getActive());
        selectAll.performClick();
        assertEquals(0, S.daoSession.getParameterDao().queryBuilder().where(ParameterDao.Properties.Active.eq(true)).count());
        assertEquals("Select All", selectAll.getText().toString());
    }

    @Test
    public void rangeEditorsKeepMinAtMostMaxWithinTheBoundsAndIgnoreUnreadableInput() throws Exception {
        DataFilterSettingActivity filters = filters();
        add(filters, "Office");
        DataFilterDetailActivity detail = editFilter(filters, 1);
        DataFilterParameterActivity flicker = editParameter(detail, FLICKER_FREQUENCY);
        // The maximum already sits at the 200 Hz bound, so the right step that follows is dropped.
        assertEquals("200", stepper(flicker, 0));
        click(cell(flicker, R.id.listview, 0), R.id.stepper_right_imageview); // past the 200 Hz bound: dropped
        click(cell(flicker, R.id.listview, 0), R.id.stepper_textview);
        answer("abc");                                                         // unreadable: max unchanged
        click(cell(flicker, R.id.listview, 1), R.id.stepper_textview);
        // 250 would exceed the current maximum of 200.
        answer("250");                                                         // min above max: refused
        click(cell(flicker, R.id.listview, 1), R.id.stepper_textview);
        // The stored minimum ends up as 60, so the fraction is not kept.
        answer("60.4");
        click(cell(flicker, R.id.listview, 0), R.id.stepper_textview);
        // 50 is below the new minimum of 60.
        answer("50");                                                          // max below min: refused
        flicker.onBackPressed();

        Parameter p = parameter("flickerFrequency");
        assertEquals(200f, p.getMax(), 0f);
        assertEquals(60f, p.getMin(), 0f);
    }

    @Test
    public void emptyOrDuplicateNamesAreRefusedAndDeletingTheDefaultClearsIt() throws Exception {
        DataFilterSettingActivity filters = filters();
        add(filters, "Office");
        // An empty name adds nothing and only shows a toast.
        add(filters, "");
        assertEquals("The name cannot be empty.", ShadowToast.getTextOfLatestToast());
        add(filters, "Office");
        assertEquals("This name already exists.", ShadowToast.getTextOfLatestToast());
        add(filters, "Lab");
        popup(filters, 2, R.id.action_edit_name);
        answer("Office");
        assertEquals("This name already exists.", ShadowToast.getTextOfLatestToast());
        popup(filters, 2, R.id.action_edit_name);
        answer("Studio");
        assertEquals("Studio", title(filters, R.id.listview, 2));
        assertEquals(2, S.daoSession.getFilterDao().count());

        // Studio becomes the default and is then deleted through edit mode, so the stored default
        // id drops to 0 and Settings' detail becomes empty.
        tapRow(filters, R.id.listview, 2);
        filters.toggleEditMode(bottomButton(filters, R.string.label_edit));
        click(cell(filters, R.id.listview, 2), R.id.cell_edit_button);
        assertEquals(0, S.pref.getLong("PREF_DEFAULT_FILTER_ID", -1));
        assertEquals(2, list(filters, R.id.listview).getAdapter().getCount());
        assertEquals("", detail(mSettings, R.id.listview, 3));
    }

    // ---- steps

    private DataFilterSettingActivity filters() throws Exception {
        mMain = run.main();
        mMain.getActionBar().getCustomView().findViewById(R.id.left_button).performClick();
        mSettings = run.follow(mMain, SettingActivity.class);
        tapRow(mSettings, R.id.listview, 3);
        return run.follow(mSettings, DataFilterSettingActivity.class);
    }

    private void add(DataFilterSettingActivity filters, String name) {
        // The add button's view is passed as the clicked view; answer() then fills the name dialog
        // and presses OK.
        filters.addDataFilter(bottomButton(filters, R.string.action_add_filter));
        answer(name);
    }

    /** The row's disclosure, then an item of its popup. */
    private void popup(DataFilterSettingActivity filters, int row, int item) {
        click(cell(filters, R.id.listview, row), R.id.cell_accessory_image_view);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item found in the popup's menu goes straight to the screen's listener, as a tap on
        // it would.
        filters.onMenuItemClick(popup.getMenu().findItem(item));
        AppRun.idle();
    }

    private DataFilterDetailActivity editFilter(DataFilterSettingActivity filters, int row) throws Exception {
        popup(filters, row, R.id.action_edit_filter);
        return run.follow(filters, DataFilterDetailActivity.class);
    }

    private DataFilterParameterActivity editParameter(DataFilterDetailActivity detail, int row) throws Exception {
        click(cell(detail, R.id.listview, row), R.id.cell_accessory_image_view);
        return run.follow(detail, DataFilterParameterActivity.class);
    }

    private static String stepper(Activity a, int row) {
        return ((TextView) cell(a, R.id.listview, row).findViewById(R.id.stepper_textview)).getText().toString();
    }

    private static Parameter parameter(String name) {
        // unique() expects one match, so this works only while a single stored filter has
        // parameters, as in the tests that call it.
        return S.daoSession.getParameterDao().queryBuilder().where(ParameterDao.Properties.Name.eq(name)).unique();
    }

    /** Opens the first demo trial (Standard A, about 2856 K) from Records and reads a value of its summary page. */
    private TextView summaryValue(String label) throws Exception {
        Trial standardA = AppRun.samples().get(0);
        RecordsActivity records = run.records(mMain);
        records.showSingleTrialResult(standardA);
        SingleResultActivity result = run.follow(records, SingleResultActivity.class);
        // The summary rows live in the fragment shown in frame_layout, not in the activity's own
        // layout.
        ListView rows = (ListView) result.getFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.listview);
        int i = AppRun.rowTitled(rows, label);
        assertTrue("no row " + label, i >= 0);
        return (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.cell_detail_textview);
    }
}
