/*
 * Shows a one-row settings list whose single cell carries a switch bound to the boolean
 * "PREF_SLOW_MODE" in S.pref. The value can change two ways: tapping the row flips the stored
 * value and reloads the list, which rebuilds the switch from the new value; flipping the switch
 * writes its checked state directly. Both paths write with commit(), and the cell always reads its
 * checked state back from S.pref, so the preference is the single source of truth.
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

public class PrecisionSettingActivity extends BaseActivity {

	private ListView mListView;
	private TableViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tpl_activity_tableview);

		setupBackButton();
		setupTitle(getString(R.string.title_activity_precision_setting));
		setupHomeButton();

		mListView = (ListView) findViewById(R.id.listview);
		// The data source reads S.pref every time a cell is built, so reloading the adapter is
		// enough to show a changed preference.
		mAdapter = new TableViewAdapter(this, new DataSource());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(listViewItemClickListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the exit animation replaces the default one; the incoming screen
		// stays still while this one slides right.
		overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
	}

	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// Reacts only to item id 0; the data source declares one section with one row, so that
			// is the only row to tap.
			if (id == 0L) {
				SharedPreferences.Editor ed = S.pref
						.edit();
				// Reads the current value, defaulting to false, and stores its inverse, so a
				// missing key becomes true on the first tap.
				ed.putBoolean("PREF_SLOW_MODE",
						!S.pref.getBoolean(
								"PREF_SLOW_MODE", false));
				// commit() writes synchronously, so reloadData below already sees the new value
				// when it rebuilds the switch.
				ed.commit();
				mAdapter.reloadData();
			}
		}
	};

	private class DataSource extends BaseTableViewDataSource {

		@Override
		public View viewForCellAt(TableViewAdapter tableViewAdapter,
				TableViewCellPosition position, boolean isFirstRowInSection,
				boolean isLastRowInSection) {

			View view = tableViewAdapter.standardCellViewForPosition(position);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.cell_title_textview);
			RelativeLayout rightAccessoryLayout = (RelativeLayout) view
					.findViewById(R.id.cell_right_accessory_layout);
			// Only the first row of the first section gets the switch and title.
			if (position.section == 0 && position.row == 0) {

				titleTextView.setText(R.string.title_activity_precision_setting);

				ToggleButton tb = new ToggleButton(
						PrecisionSettingActivity.this);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						200, 60);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlp.addRule(RelativeLayout.CENTER_VERTICAL);
				rlp.setMargins(0, 0, 20, 0);
				tb.setLayoutParams(rlp);
				// Keeping the switch unfocusable lets taps on the rest of the row still reach the
				// list's item click listener.
				tb.setFocusable(false);
				tb.setFocusableInTouchMode(false);
				// A zero text size hides the on/off label so only the switch drawable shows.
				tb.setTextSize(0F);
				// The checked state is set before the listener is attached, so this initial value
				// does not trigger a write back to the preferences.
				tb.setChecked(S.pref.getBoolean(
						"PREF_SLOW_MODE", false));
				tb.setBackgroundResource(R.drawable.btn_switch_selector);
				tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor ed = S.pref
								.edit();
						ed.putBoolean("PREF_SLOW_MODE", isChecked);
						ed.commit();
					}
				});
				rightAccessoryLayout.addView(tb);
				// Widens the accessory area to 300 pixels, room for the 200-pixel switch plus its
				// 20-pixel right margin.
				rightAccessoryLayout.setLayoutParams(new LinearLayout.LayoutParams(
						300, LinearLayout.LayoutParams.MATCH_PARENT));
			}

			return view;
		}

		@Override
		public int numberOfRowsInSection(TableViewAdapter tableViewAdapter,
				int section) {
			return 1;
		}

		@Override
		public int numberOfSections(TableViewAdapter tableViewAdapter) {
			return 1;
		}
	}

}
