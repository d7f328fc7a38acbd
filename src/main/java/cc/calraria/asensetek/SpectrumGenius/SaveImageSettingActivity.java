/*
 * Settings screen for whether images are saved and at what size, backed by the S.pref keys
 * PREF_SHOULD_SAVE_IMAGES and PREF_SAVE_IMAGE_SIZE. A TableViewAdapter takes its sections and
 * cells from the inner DataSource, which reads the preferences on every reload. Row clicks, toggle
 * changes and dialog picks each write a preference with commit and then call reloadData so the
 * table reflects it. Section 0 holds the toggle and size rows; section 1 lists entries from a
 * string-array resource and is shown only while saving is on.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SaveImageSettingActivity extends BaseActivity {

    private String TAG = "SaveImageSetting";
    private TableViewAdapter mAdapter;
    private ListView mListView;
    /**
     * Supplies the rows of section 1, one per array entry.
     */
    private String[] mMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_save_image_setting));
        setupHomeButton();

        Resources res = getResources();

        mListView = (ListView) findViewById(R.id.listview);
        mMenuItems = res.getStringArray(R.array.save_image_menu_item);
        for(String str : mMenuItems) { Log.i(TAG,str); }

        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(listViewItemClickListener);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after the standard back handling, replacing the exit animation with a slide to the
        // right.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }


    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {


            // Branches on the row id reported by the adapter; only ids 0 and 1 are handled, and
            // any other id does nothing.
            if (id == 0) { // Save Images
                SharedPreferences.Editor editor = S.pref.edit();
                // Flips the stored flag; when it is unset, the default here is true, so the first
                // click stores false.
                editor.putBoolean("PREF_SHOULD_SAVE_IMAGES", !S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true));
                editor.commit();

                mAdapter.reloadData();

            } else if (id == 1) { // Image Size


                // Stays -1 if the stored size matches none of the three values (for example 75),
                // and that index is then given to the dialog as its preselection.
                int selectedIndex = -1;
                int pref_save_image_size = S.pref.getInt("PREF_SAVE_IMAGE_SIZE", SaveImageSize.Small.getValue());
                if (pref_save_image_size == SaveImageSize.Large.getValue()) {
                    selectedIndex = 0;
                } else if (pref_save_image_size == SaveImageSize.Medium.getValue()) {
                    selectedIndex = 1;
                } else if (pref_save_image_size == SaveImageSize.Small.getValue()) {
                    selectedIndex = 2;
                }

                // This order must match both the selectedIndex mapping above and the chosenIndex
                // mapping in onComplete.
                final String[] selections = {
                        getString(R.string.label_large),
                        getString(R.string.label_medium),
                        getString(R.string.label_small)
                };

                String title = getString(R.string.label_image_size);

                // The dialog reports the chosen index as a string in action; Integer.valueOf
                // throws on non-numeric text, and a cancel returns before anything is written.
                UtilDialog.showDialogButtonClick(SaveImageSettingActivity.this, title, selections, selectedIndex, new UtilDialog.CompletionHandler() {
                    @Override
                    public void onComplete(String action, boolean isCancel) {
                        if (isCancel) {
                            return;
                        }

                        SharedPreferences.Editor editor = S.pref.edit();
                        int chosenIndex = Integer.valueOf(action);
                        if (chosenIndex == 0) {
                            editor.putInt("PREF_SAVE_IMAGE_SIZE", SaveImageSize.Large.getValue());
                        } else if (chosenIndex == 1) {
                            editor.putInt("PREF_SAVE_IMAGE_SIZE", SaveImageSize.Medium.getValue());
                        } else if (chosenIndex == 2) {
                            editor.putInt("PREF_SAVE_IMAGE_SIZE", SaveImageSize.Small.getValue());
                        }
                        editor.commit();

                        mAdapter.reloadData();
                    }
                });

            }
        }
    };



    private class DataSource extends BaseTableViewDataSource {

        @Override
        public int numberOfSections(TableViewAdapter tableViewAdapter) {
            // With saving off, only section 0 is shown, which hides the menu-item list.
            boolean saveImages = S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true);
            return saveImages? 2: 1;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            // Section 0 always has the toggle and size rows.
            return (section == 0)? 2: mMenuItems.length;
        }

        @Override
        public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition cellPosition, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = adapter.standardCellViewForPosition(cellPosition);
            TextView titleTextView = (TextView) cell.findViewById(R.id.cell_title_textview);
            RelativeLayout accessoryLayout = (RelativeLayout) cell.findViewById(R.id.cell_right_accessory_layout);


            if (cellPosition.section == 0) {
                if (cellPosition.row == 0) {
                    titleTextView.setText(R.string.label_save_images);

                    final ToggleButton toggleButton = new ToggleButton(SaveImageSettingActivity.this);
                    // Fixed 200 x 60 px switch, aligned right and centred vertically with a 20 px
                    // right margin.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 60);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.setMargins(0,0,20,0);
                    toggleButton.setLayoutParams(params);
                    toggleButton.setFocusable(false);
                    toggleButton.setFocusableInTouchMode(false);
                    // Text size 0 hides the on/off labels, so only the switch drawable shows.
                    toggleButton.setTextSize(0);

                    boolean saveImages = S.pref.getBoolean("PREF_SHOULD_SAVE_IMAGES", true);
                    // The initial state is set before the listener is attached, so it does not
                    // trigger a preference write and reload.
                    toggleButton.setChecked(saveImages);
                    toggleButton.setBackgroundResource(R.drawable.btn_switch_selector);
                    toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                            SharedPreferences.Editor editor = S.pref.edit();
                            editor.putBoolean("PREF_SHOULD_SAVE_IMAGES", isChecked);
                            editor.commit();

                            // The reload re-reads numberOfSections, which adds or removes section
                            // 1.
                            mAdapter.reloadData();
                        }
                    });
                    accessoryLayout.addView(toggleButton);
                    // Gives the accessory area a fixed 300 px width at full row height.
                    accessoryLayout.setLayoutParams(new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));

                } else if (cellPosition.row == 1) {

                    titleTextView.setText(R.string.label_image_size);


                    TextView detailTextView = (TextView) cell.findViewById(R.id.cell_detail_textview);
                    // A stored value matching no size leaves the detail text unset.
                    int save_image_size = S.pref.getInt("PREF_SAVE_IMAGE_SIZE", SaveImageSize.Small.getValue());
                    if (save_image_size == SaveImageSize.Large.getValue()) {
                        detailTextView.setText(R.string.label_large);
                    } else if (save_image_size == SaveImageSize.Medium.getValue()) {
                        detailTextView.setText(R.string.label_medium);
                    } else if (save_image_size == SaveImageSize.Small.getValue()) {
                        detailTextView.setText(R.string.label_small);
                    }
                }


            } else if (cellPosition.section == 1) {

                // The row number indexes mMenuItems directly, matching the row count
                // numberOfRowsInSection gives section 1.
                titleTextView.setText(mMenuItems[cellPosition.row]);
            }

            return cell;
        }
    }



    /**
     * Each size's int value (100, 50, 25) is what gets stored under PREF_SAVE_IMAGE_SIZE, not its
     * position, so reordering the constants leaves saved settings valid; Small is the default when
     * the preference is unset.
     */
    public enum SaveImageSize {
        Large(100),
        Medium (50),
        Small (25);

        private int value;
        private SaveImageSize(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

}
