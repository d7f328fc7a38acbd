/*
 * Lets the user pick which measurement parameters to record for the mode passed in the intent,
 * then starts BacklightSubtractionActivity with them. onCreate asks S for the parameter keys
 * allowed for that mode and meter type, then restores the last selection from preferences as
 * indices into that list. The selection lives in mIsMenuItemSelected; the row click listener and
 * the select-all bar button both toggle it, relabel the bar button and reload the table drawn by
 * DataSource. nextStep saves the selection as an index string and moves on.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class ParameterChooserActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Shares indices with mMenuKeys and mMenuItems: entry i of each describes parameter i of the
     * list S.getChooseParameters returned.
     */
    private boolean[] mIsMenuItemSelected;
    private TableViewAdapter mAdapter;
    private String[] mMenuKeys;
    private String[] mMenuItems;
    private String mMeasurementMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paramater_chooser);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_continuous));
        mListView = (ListView)findViewById(R.id.listview);

        Bundle bundle = getIntent().getExtras();
        mMeasurementMode = bundle.getString("measurementMode");

        // A missing meter counts as not a sensor board, so the parameter list can still be built.
        boolean isSensorBoard = S.meterManager.currentMeter() == null ? false : S.meterManager.currentMeter().isSensorBoard();
        String[] chooseParams = S.getChooseParameters(mMeasurementMode, isSensorBoard);
        mMenuKeys = new String[chooseParams.length];
        mMenuItems = new String[chooseParams.length];
        mIsMenuItemSelected = new boolean[chooseParams.length];

        for (int i = 0; i < chooseParams.length; ++i) {
            mMenuKeys[i] = chooseParams[i];
            mMenuItems[i] = S.localizedNameForParam(this, chooseParams[i]);
            mIsMenuItemSelected[i] = false;
        }

        String defaultParams = "";
        // Only single and multiple have saved selections and their own titles; any other mode
        // keeps the continuous title and takes the default selection below.
        if (mMeasurementMode.equals("single")) {
            setupTitle(getString(R.string.title_activity_single));
            defaultParams = S.pref.getString("PREF_DEFAULT_SINGLE_PARAMS", "");
        } else if (mMeasurementMode.equals("multiple")) {
            setupTitle(getString(R.string.title_activity_multiple));
            defaultParams = S.pref.getString("PREF_DEFAULT_MULTIPLE_PARAMS", "");
        }

        // saved selection is a ':'-separated list of selected indices
        String[] params = defaultParams.split(":");
        // If the last saved index is at or past the end of the current list, every parameter is
        // selected; otherwise each saved index is marked, reading at most as many entries as there
        // are parameters. Example: with four parameters, "0:2" selects items 0 and 2, while
        // "0:2:5" selects all four.
        if (!defaultParams.isEmpty()) {
            int cur = Integer.parseInt(params[params.length - 1]);
            if (cur >= chooseParams.length) {
                for (int i = 0; i < chooseParams.length; ++i) {
                    mIsMenuItemSelected[i] = true;
                }
            } else {
                for (int i = 0; i < params.length && i < chooseParams.length; ++i) {
                    if (params[i].length() > 0) {
                        mIsMenuItemSelected[Integer.parseInt(params[i])] = true;
                    }
                }
            }
        } else {
            // With nothing saved, every parameter is selected except those whose key contains
            // "flicker".
            for (int i = 0; i < chooseParams.length; ++i) {
                if(mMenuKeys[i].contains("flicker")) {
                    mIsMenuItemSelected[i] = false;
                    continue;
                } else {
                    mIsMenuItemSelected[i] = true;
                }
            }
        }

        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);

        // setup right bar button
        setupRightBarButton(getString(isAllMenuItemsSelected() ? R.string.label_select_none : R.string.label_select_all),
                220, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When all items are selected the button clears them and relabels itself select
                // all; otherwise it selects all and relabels itself select none.
                boolean bAllSelected = isAllMenuItemsSelected();

                ((TextView)v).setText(bAllSelected ? R.string.label_select_all : R.string.label_select_none);
                Arrays.fill(mIsMenuItemSelected, !bAllSelected);
                mAdapter.reloadData();
            }
        });

    }

    /**
     * Collects the selected keys in list order and builds the index string that onCreate parses;
     * items 0 and 2 give "0:2" once the trailing colon is cut. The string is saved only for single
     * and multiple modes, and an empty selection shows an error instead of moving on.
     */
    public void nextStep(View v) {
        ArrayList<String> params = new ArrayList<String>();
        String str = "";
        for (int i = 0; i < mIsMenuItemSelected.length; ++i) {
            if (mIsMenuItemSelected[i]) {
                params.add(mMenuKeys[i]);
                str += (i + ":");
            }
        }

        if (params.size() > 0) {
            SharedPreferences.Editor editor = S.pref.edit();
            String cur = str.substring(0, str.length() - 1);

            if (mMeasurementMode.equals("single")) {
                editor.putString("PREF_DEFAULT_SINGLE_PARAMS", cur);
            } else if (mMeasurementMode.equals("multiple")) {
                editor.putString("PREF_DEFAULT_MULTIPLE_PARAMS", cur);
            }

            editor.commit();

            // The selected keys go as an ArrayList extra under selectedParameters, and the mode is
            // passed through.
            Intent intent = new Intent(this, BacklightSubtractionActivity.class);
            intent.putExtra("measurementMode", mMeasurementMode);
            intent.putExtra("selectedParameters", params);
            startActivity(intent);

            ParameterChooserActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_no_parameter_selected), Toast.LENGTH_LONG).show();
        }
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the section header
            if (position == 0) {
                return;
            }

            // Rows start at position 1, so position minus one indexes the selection arrays. The
            // bar button label is recomputed because one toggle can complete or break the full
            // selection.
            mIsMenuItemSelected[position - 1] = !mIsMenuItemSelected[position - 1];

            ((TextView) getActionBar().getCustomView().findViewById(R.id.right_button)).setText(
                    isAllMenuItemsSelected() ? R.string.label_select_none : R.string.label_select_all);
            mAdapter.reloadData();
        }
    };

    /**
     * Also true for an empty list, since the loop then finds nothing unselected.
     */
    private boolean isAllMenuItemsSelected() {
        for (int i = 0; i < mIsMenuItemSelected.length; ++i) {
            if (!mIsMenuItemSelected[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a reminder dialog only when the key at position contains "flicker" and
     * PREF_FLICKER_REMIND is still true, its default. Pressing OK with the checkbox ticked stores
     * false, so later calls show nothing. The list is rebuilt from S here, so position matches
     * mMenuKeys only while the meter state is unchanged.
     */
    private void FlickerCheckMessage(int position) {
        boolean isSensorBoard = S.meterManager.currentMeter() == null ? false : S.meterManager.currentMeter().isSensorBoard();
        String[] chooseParams = S.getChooseParameters(mMeasurementMode, isSensorBoard);
        if(chooseParams[position].contains("flicker")) {
            if (S.pref.getBoolean("PREF_FLICKER_REMIND", true)) {
                View view = View.inflate(this, R.layout.checkbox, null);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.skip);
                // The checkbox starts unticked whatever state the inflated layout gives it.
                if(checkBox.isChecked()) {
                    checkBox.setChecked(false);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Flick remind message");
                builder.setView(view);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkBox.isChecked()) {
                            SharedPreferences.Editor editor = S.pref.edit();
                            editor.putBoolean("PREF_FLICKER_REMIND", false);
                            editor.commit();
                        }
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ParameterChooserActivity.this.overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    /**
     * Each section gets the select-parameters title and one row per parameter; a row's check icon
     * is shown only while that parameter is selected.
     */
    private class DataSource extends BaseTableViewDataSource {

        @Override
        public String titleForSection(TableViewAdapter adapter, int section) {
            return getString(R.string.label_select_parameters);
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            return mMenuItems.length;
        }

        @Override
        public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = adapter.standardCellViewForPosition(position);
            TextView textView = (TextView)cell.findViewById(R.id.cell_title_textview);
            textView.setText(mMenuItems[position.row]);

            ImageView imageView = (ImageView)cell.findViewById(R.id.cell_accessory_image_view);
            imageView.setBackgroundResource(R.drawable.ic_checked);
            imageView.setVisibility(mIsMenuItemSelected[position.row] ? View.VISIBLE : View.GONE);

            return cell;
        }
    }
}
