/*
 * Lets the user choose a unit system from a two-row table. onCreate builds the list over the inner
 * DataSource. A row tap writes that row into PREF_UNIT_SETTING and reloads the adapter, and each
 * cell then redraws its check from the same preference. The preference read through S.pref is the
 * only state shared between the tap handler and the cells.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * A settings screen with two rows, metric and imperial. The tapped row's index is stored in the
 * int preference PREF_UNIT_SETTING: 0 metric (the default), 1 imperial.
 */
public class UnitSettingActivity extends BaseActivity {
    private ListView mListView;
    private TableViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tpl_activity_tableview);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_unit_setting));
        setupHomeButton();

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The rows have no header, so the id is the row: 0 metric, 1 imperial.
            SharedPreferences.Editor editor = S.pref.edit();
            editor.putInt("PREF_UNIT_SETTING", (int) id);
            // The new value is stored before reloadData, so the redrawn cells read the new choice;
            // tapping the row that is already chosen just rewrites the same value.
            editor.commit();
            // Reloading re-runs viewForCellAt for both rows, which moves the check to the tapped
            // row.
            mAdapter.reloadData();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the screen slides out to
        // the right instead of using the default transition.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfRowsInSection(TableViewAdapter tableView, int section) {
            // The count is fixed and the section is ignored, so rows 0 and 1 line up with the
            // stored values 0 and 1.
            return 2;
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableView,
                                  TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = tableView.standardCellViewForPosition(position);

            TextView textView = (TextView) cell.findViewById(R.id.cell_title_textview);
            textView.setText(position.row == 0 ? R.string.label_metric : R.string.label_imperial);

            // The stored choice is checked, like a radio button.
            ToggleButton checkBox = (ToggleButton) cell.findViewById(R.id.cell_checkbox);
            checkBox.setVisibility(View.VISIBLE);
            // For example, a stored 1 checks row 1 and unchecks row 0; a stored value other than 0
            // or 1 would check neither row.
            checkBox.setChecked(position.row == S.pref.getInt("PREF_UNIT_SETTING", 0));

            return cell;
        }
    }
}
