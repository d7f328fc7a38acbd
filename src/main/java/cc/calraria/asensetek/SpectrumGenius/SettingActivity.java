/*
 * Builds the settings menu screen. onCreate chooses the displayed labels and a parallel array of
 * raw setting keys, using the extended set when the current meter reports a sensor board, then
 * gives a DataSource to a TableViewAdapter. Each menu entry is its own section holding one row, so
 * the section index selects from both arrays. A click matches the raw key and opens the matching
 * setting activity with a slide-in transition. The DataSource uses the same key to fill each
 * cell's detail text from preferences or the filter database, and onResume reloads the adapter so
 * values edited in a child screen appear on return.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Activity to show different setting
 */
public class SettingActivity extends BaseActivity {

    /**
     * The view that shows available setting.
     */
    private ListView mListView;

    /**
     * The table view adapter for {@link #mListView}
     */
    private TableViewAdapter mAdapter;


    /**
     * The strings for table view menu items. The content of this array depends on
     * whether the current meter supports the sensor extension board.
     */
    private String[] mMenuItems;

    /**
     * This array has the same size as {@link #mMenuItems}. It contains a raw string of
     * corresponding setting.
     */
    private String[] mMenuChecks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_setting));
        setupHomeButton();

        mListView = (ListView) findViewById(R.id.listview);
        // Default labels, replaced below when the meter has a sensor board. mMenuItems and
        // mMenuChecks must keep the same length and order, because one section index reads from
        // both.
        mMenuItems = getResources().getStringArray(R.array.setting_activity_menu_items);

        // currentMeter() is checked for null first, so with no meter the basic labels and
        // getSettingParameters(false) are used together.
        if (S.meterManager.currentMeter() != null &&
            S.meterManager.currentMeter().isSensorBoard()) {
            mMenuItems = getResources().getStringArray(R.array.setting_activity_menu_pro_items);
            mMenuChecks = S.getSettingParameters(true);
        } else {
            mMenuChecks = S.getSettingParameters(false);
        }

        // The adapter is created only after both arrays are assigned, because DataSource reads
        // them for every cell it builds.
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return from a child activity, so each detail value is
        // rebuilt from the current preferences.
        mAdapter.reloadData();
    }

    /**
     * Table view cell click listener to handle user's selection of menu item.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The click position indexes mMenuChecks directly. Matching uses the raw key rather
            // than the displayed label, and a key with no branch below does nothing.
            String selectedItem = mMenuChecks[position];

            if (selectedItem.equals("Bluetooth Pairing")) {
                showBluetoothSetting();
            } else if (selectedItem.equals("Integration Time")) {
                showIntegrationTimeSetting();
            } else if (selectedItem.equals("PC Setting")) {
                showPCSetting();
            } else if (selectedItem.equals("Data Filter")) {
                showDataFilterSetting();
            } else if (selectedItem.equals("User Setting")) {
                showIdentitySetting();
            } else if (selectedItem.equals("Capture Images")) {
                showSaveImageSetting();
            } else if (selectedItem.equals("GPS Setting")) {
                showGPSSetting();
            } else if (selectedItem.equals("Unit")) {
                showUnitSetting();
            } else if (selectedItem.equals("Clean Device Cache")) {
                purgeCacheData();
            } else if (selectedItem.equals("Temperature & Humidity")) {
                showTempHumSetting();
            } else if (selectedItem.equals("Precision Mode")) {
                showPrecisionSetting();
            }
        }
    };


    /**
     * Startup the device list activity
     */
    private void purgeCacheData() {
        // This method only opens DeviceListActivity, using the same slide-in transition as the
        // other entries.
        Intent intent = new Intent(this, DeviceListActivity.class);
        startActivity(intent);
        // Called right after startActivity so the new screen slides in from the left while this
        // one stays still. Every show method here follows the same start-then-animate order.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the integration time setting activity
     */
    private void showIntegrationTimeSetting() {
        Intent intent = new Intent(this, IntegrationTimeSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the image saving setting activity
     */
    private void showSaveImageSetting() {
        Intent intent = new Intent(this, SaveImageSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the identity setting activity
     */
    private void showIdentitySetting() {
        Intent intent = new Intent(this, IdentitySettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the PC setting activity
     */
    private void showPCSetting() {
        Intent intent = new Intent(this, PCSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the data filter setting activity
     */
    private void showDataFilterSetting() {
        Intent intent = new Intent(this, DataFilterSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }


    /**
     * Startup the GPS setting activity
     */
    private void showGPSSetting() {
        Intent intent = new Intent(this, GPSSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the temperature and humidity setting activity
     */
    private void showTempHumSetting() {
        Intent intent = new Intent(this, TempHumSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the precision setting activity
     */
    private void showPrecisionSetting() {
        Intent intent = new Intent(this, PrecisionSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Startup the unit setting activity
     */
    private void showUnitSetting() {
        Intent intent = new Intent(this, UnitSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Showup the Bluetooth device setting activity
     */
    private void showBluetoothSetting() {
        Intent intent = new Intent(this, BluetoothSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }
    
    /**
     * Provides data to TableViewAdapter.
     */
    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfSections(TableViewAdapter tableViewAdapter) {
            // One section per menu entry, so position.section in viewForCellAt is the menu index
            // for both arrays.
            return mMenuItems.length;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter tableViewAdapter, int section) {
            // One row per section keeps each entry in its own group and makes the section number
            // the only index needed.
            return 1;
        }
        
        @Override
        public View viewForCellAt(TableViewAdapter tableViewAdapter,
                                  TableViewCellPosition position,
                                  boolean isFirstRowInSection,
                                  boolean isLastRowInSection) {
            View cell = tableViewAdapter.standardCellViewForPosition(position);
            
            TextView titleTextView = (TextView) cell.findViewById(R.id.cell_title_textview);
            titleTextView.setText(mMenuItems[position.section]);

            TextView detailTextView = (TextView) cell.findViewById(R.id.cell_detail_textview);

            // Only the keys handled below get detail text. Bluetooth Pairing, PC Setting, User
            // Setting and Clean Device Cache keep whatever the standard cell shows.
            String selectedItem = mMenuChecks[position.section];
            if (selectedItem.equals("Integration Time")) {
                // Auto is assumed when the preference was never written, so a fresh install shows
                // the label_auto text.
                boolean auto = S.pref.getBoolean("PREF_SHOULD_USE_AUTO_INTEGRATION_TIME", true);
                String formatted = getString(R.string.label_auto);
                if (!auto) {
                    int int_time = S.pref.getInt("PREF_INTEGRATION_TIME", 6);
                    // Values above one second are shown in seconds. For example 1500 gives "1.5s",
                    // while 1000 gives "1000ms" because the test is strict, and the default 6
                    // gives "6ms". String.format uses the default locale, so the decimal separator
                    // can differ.
                    if (int_time > 1000) {
                        formatted = String.format("%.1fs", int_time / 1000.0f);
                    } else {
                        formatted = String.format("%dms", int_time);
                    }
                }
                detailTextView.setText(formatted);
            } else if (selectedItem.equals("Capture Images")) {
                boolean should_save = S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true);
                detailTextView.setText(should_save ? R.string.label_on : R.string.label_off);
            } else if (selectedItem.equals("Data Filter")) {
                // The stored filter id defaults to 0 when none was saved.
                long fid = S.pref.getLong("PREF_DEFAULT_FILTER_ID", 0);
                Filter filter = S.daoSession.getFilterDao().load(fid);
                // When the DAO returns no filter for the id, the detail text is set empty rather
                // than left with stale text.
                detailTextView.setText(filter == null ? "" : filter.getName());

            } else if (selectedItem.equals("GPS Setting")) {
                boolean should_save = S.pref.getBoolean("PREF_SHOULD_SAVE_GPS", true);
                detailTextView.setText(should_save ? R.string.label_on : R.string.label_off);

            } else if (selectedItem.equals("Unit")) {

                int mode = S.pref.getInt("PREF_UNIT_SETTING", 0);
                // Only mode 0 shows metric; any other stored value shows imperial.
                detailTextView.setText(mode == 0 ? R.string.label_metric : R.string.label_imperial);

            } else if (selectedItem.equals("Temperature & Humidity")) {
                // Defaults to off, unlike the image and GPS entries, which default to on.
                boolean should_save = S.pref.getBoolean("PREF_HAS_TEMP_HUM", false);
                detailTextView.setText(should_save ? R.string.label_on : R.string.label_off);
            } else if(selectedItem.equals("Precision Mode")) {
                // Defaults to off when the preference was never written.
                boolean slow_mode_is_enabled = S.pref.getBoolean("PREF_SLOW_MODE", false);
                detailTextView.setText(slow_mode_is_enabled ? R.string.label_on : R.string.label_off);
            }
            
            // Gives the detail text half the list's width. getWidth() returns 0 before the list is
            // laid out, so cells built earlier get a zero width until the adapter reloads.
            int width = mListView.getWidth() / 2;
            detailTextView.setWidth(width);

            return cell;
        }

    }
}
