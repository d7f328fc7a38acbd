/*
 * Settings screen with a single row holding an on/off switch for the boolean preference
 * PREF_HAS_TEMP_HUM in S.pref. The screen uses TableViewAdapter with a one-section, one-row
 * DataSource. There are two ways to change the setting. Tapping the row flips the stored value and
 * reloads the list, so a new switch is built with the new state. Toggling the switch writes its
 * checked state directly. Both paths save with commit, which writes to storage before it returns.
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

// This activity handles temperature and humidity settings
public class TempHumSettingActivity extends BaseActivity {

    private ListView mListView;
    private TableViewAdapter mAdapter;

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // TableViewAdapter gives each row its position as its id, so 0 is the only row.
            if (id == 0) {    // Temperature and humidity settings

                // Flip the temperature and humidity settings
                SharedPreferences.Editor editor = S.pref.edit();
                editor.putBoolean("PREF_HAS_TEMP_HUM", !S.pref.getBoolean("PREF_HAS_TEMP_HUM", false));
                editor.commit();
                // Reloading rebuilds the row view, and viewForCellAt reads the preference again,
                // so the switch shows the flipped value.
                mAdapter.reloadData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_tempHum_setting));
        setupHomeButton();

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition pos, boolean isFirst, boolean isLast) {
            View v = adapter.standardCellViewForPosition(pos);

            TextView title = (TextView) v.findViewById(R.id.cell_title_textview);
            RelativeLayout rightaccessory = (RelativeLayout) v.findViewById(R.id.cell_right_accessory_layout);

            if (pos.section == 0 && pos.row == 0) {
                title.setText(R.string.label_temp_hum_function);

                // A new switch is created on each call, since every call starts from a freshly
                // inflated standard cell.
                ToggleButton btn = new ToggleButton(TempHumSettingActivity.this);
                // Size and margins are in raw pixels, not dp.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, 60);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.setMargins(0, 0, 20, 0);

                btn.setLayoutParams(lp);
                // The switch is not focusable, so taps on the rest of the row still reach the
                // list's item click listener.
                btn.setFocusable(false);
                btn.setFocusableInTouchMode(false);
                // Text size 0 hides the on/off labels, leaving the selector background to show the
                // state.
                btn.setTextSize(0);
                // The checked state is set before the listener is attached, so this initial
                // setting does not write the preference.
                btn.setChecked(S.pref.getBoolean("PREF_HAS_TEMP_HUM", false));
                btn.setBackgroundResource(R.drawable.btn_switch_selector);

                // Switch the state of the temperature and humidity functions
                btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences.Editor editor = S.pref.edit();
                        editor.putBoolean("PREF_HAS_TEMP_HUM", isChecked);
                        editor.commit();
                    }
                });

                rightaccessory.addView(btn);
                // The accessory area is widened to 300 px inside the cell's LinearLayout so the
                // 200 px switch fits.
                rightaccessory.setLayoutParams(new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            return v;
        }

        @Override
        public int numberOfSections(TableViewAdapter adapter) {
            return 1;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            return 1;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation when the screen is left with the back button.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

}
