/*
 * Shows one settings row with a switch for the PREF_SHOULD_SAVE_GPS preference, which defaults to
 * true when unset. The flag can be written in two ways. Tapping the row inverts the stored value
 * and reloads the list, and toggling the switch writes its checked state directly. The switch is
 * created each time the cell is built and takes its state from the preference at that moment.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class GPSSettingActivity extends BaseActivity {
    private ListView mListView;
    private TableViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tpl_activity_tableview);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_gps_setting));
        setupHomeButton();

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping row 0 flips the stored flag. The switch reads the preference only when its
            // cell is built, so the list is reloaded.
            if (id == 0) {
                SharedPreferences.Editor editor = S.pref.edit();
                // Uses the same default of true as the switch, so the first tap on an unset
                // preference stores false.
                editor.putBoolean("PREF_SHOULD_SAVE_GPS", !S.pref.getBoolean("PREF_SHOULD_SAVE_GPS", true));
                editor.commit();
                mAdapter.reloadData();
            }
        }
    };

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfSections(TableViewAdapter tableView) {
            return 1;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter tableView, int section) {
            // Every case returns 1, so the list has exactly one row.
            switch (section) {
                case 0:
                    return 1;
            }
            return 1;
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableView,
                                  TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = tableView.standardCellViewForPosition(position);

            TextView textView = (TextView) cell.findViewById(R.id.cell_title_textview);

            RelativeLayout accessoryLayout = (RelativeLayout) cell.findViewById(R.id.cell_right_accessory_layout);
            // Only the single row gets the switch, which is placed in the cell's right accessory
            // area.
            if (position.section == 0 && position.row == 0) {
                textView.setText(R.string.label_save_gps);

                ToggleButton toggleButton = new ToggleButton(GPSSettingActivity.this);
                // The size is given in pixels: 200 wide and 60 high, right-aligned and vertically
                // centred with a 20-pixel right margin.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 60);

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(0, 0, 20, 0);

                toggleButton.setLayoutParams(params);
                // Focusable children in a ListView row stop the row from receiving item clicks, so
                // the switch is made non-focusable to keep the row tap working.
                toggleButton.setFocusable(false);
                toggleButton.setFocusableInTouchMode(false);
                // A text size of 0 hides the switch's on and off labels, leaving only the selector
                // background to show its state.
                toggleButton.setTextSize(0);
                toggleButton.setChecked(S.pref.getBoolean("PREF_SHOULD_SAVE_GPS", true));
                toggleButton.setBackgroundResource(R.drawable.btn_switch_selector);
                // The listener is attached after setChecked, so setting the initial state does not
                // write the preference again.
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        SharedPreferences.Editor editor = S.pref.edit();
                        editor.putBoolean("PREF_SHOULD_SAVE_GPS", isChecked);
                        editor.commit();
                    }
                });
                accessoryLayout.addView(toggleButton);
                // The accessory area is widened to 300 pixels to hold the 200-pixel switch and its
                // 20-pixel margin.
                accessoryLayout.setLayoutParams(new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            return cell;
        }
    }
}
