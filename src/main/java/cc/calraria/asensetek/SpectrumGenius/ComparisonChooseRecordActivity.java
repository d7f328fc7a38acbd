/*
 * Shows the stored trials of one type as a checklist and opens the comparison screen once exactly
 * two are marked. The inner DataSource feeds the table adapter with two sections: one row per
 * trial, then a single footer with the record count. mIsItemSelected runs parallel to mTrials by
 * index. Row clicks toggle it, and nextStep counts it and gathers the first measurement and image
 * path of each marked trial. Each row's accessory icon opens the single-result screen for that
 * trial instead, passing its notes, user, product and manufacturer as extras.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ComparisonChooseRecordActivity extends BaseActivity {
    /**
     * This is an exact count, not a cap: nextStep refuses any other number of marked rows.
     */
    private static final int MAX_CHOOSE_SIZE = 2;

    private ListView                      mListView;
    private TableViewAdapter              mAdapter;
    private List<Trial>                   mTrials;
    /**
     * Same length and order as mTrials, sized once in onCreate.
     */
    private boolean[]                     mIsItemSelected;
    /**
     * Trial type used to filter the query; it stays 0 in this class.
     */
    private int                           mMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison_choose_record);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_comparison_choose_record));
        setupHomeButton();
        mListView = (ListView) findViewById(R.id.listview);

        // Get Trial DB data from DB.
        mTrials = S.daoSession.getTrialDao().queryBuilder().where(TrialDao.Properties.Type.eq(mMode)).list();

        // Java already sets new boolean arrays to false; the loop states the starting unmarked
        // state explicitly.
        mIsItemSelected = new boolean[mTrials.size()];
        for (int i = 0; i < mIsItemSelected.length; i++) {
            mIsItemSelected[i] = false;
        }

        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfSections(TableViewAdapter tableViewAdapter) {
            return 2;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter tableViewAdapter, int section) {
            // Section 0 holds one row per trial; every other section (only section 1 here) has the
            // single footer row.
            if (section == 0) {
                return mTrials.size();
            }
            return 1;
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableViewAdapter, final TableViewCellPosition pos, boolean isFirstRowInSection, boolean isLastRowInSection) {
            if (pos.section == 1) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                ViewGroup layout;
                layout = (ViewGroup) inflater.inflate(R.layout.record_footer_layout, null);
                TextView footer_textview = (TextView) layout.findViewById(R.id.footer_textview);

                // With no trials the footer shows a "no records" label instead of a count of zero.
                if (mTrials.size() == 0) {
                    footer_textview.setText(getString(R.string.label_no_records));
                } else {
                    footer_textview.setText(getString(R.string.fmt_number_of_records, mTrials.size()));
                }
                return layout;
            }

            // Cell.
            View layout;
            Trial trial = mTrials.get(pos.row);

            layout = tableViewAdapter.standardCellViewForPosition(pos);

            TextView cell_title_textview = (TextView) layout.findViewById(R.id.cell_title_textview);

            // set product name
            SimpleDateFormat dateFormatter = new SimpleDateFormat("y/M/d HH:mm:ss");
            String prodName = trial.getProduct().getName();
            // The row title falls back to the trial's timestamp when the product name is null or
            // empty; getProduct() itself must not be null.
            cell_title_textview.setText(prodName == null || prodName.isEmpty() ? dateFormatter.format(trial.getTimestamp()) : prodName);

            ToggleButton cell_checkbox = (ToggleButton) layout.findViewById(R.id.cell_checkbox);
            cell_checkbox.setVisibility(View.VISIBLE);
            // Both branches set the toggle, so the row always mirrors the selection array rather
            // than any earlier state of the view.
            if (mIsItemSelected[pos.row]) cell_checkbox.setChecked(true);
            else cell_checkbox.setChecked(false);

            String imagePath = trial.getImagePath();
            // The image view is filled only when a path exists; otherwise it keeps whatever
            // visibility the cell layout gives it.
            if (imagePath != null && imagePath.length() > 0) {
                // Loads the image scaled to fill a 300×300 target.
                Bitmap bitmapAspectFill = UtilImageProcess.getBitmapAspectFill(
                        self,
                        imagePath,
                        300,
                        300);
                ImageView cellImageView = (ImageView) layout.findViewById(R.id.cell_imageview);
                cellImageView.setVisibility(View.VISIBLE);
                cellImageView.setImageBitmap(bitmapAspectFill);
                cellImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Accessory.
            ImageView cell_accessory_image_view = (ImageView) layout.findViewById(R.id.cell_accessory_image_view);
            cell_accessory_image_view.setVisibility(View.VISIBLE);
            cell_accessory_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the trial by the captured row when the icon is clicked, not when
                    // the cell is built.
                    Trial trial = mTrials.get(pos.row);
                    showSingleTrialResult(trial);
                }
            });
            return layout;
        }
    }

    private int getNumberOfChooseItem() {
        int count = 0;
        for (int i = 0; i < mIsItemSelected.length; i++) {
            if (mIsItemSelected[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * List View Listener
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Ignores any id outside the selection array, so the click cannot index past it.
            if (id >= mIsItemSelected.length) {
                return;
            }
            // Toggling sets no limit here; the count is checked only in nextStep.
            mIsItemSelected[(int) id] = !mIsItemSelected[(int) id];

            ToggleButton cell_checkbox = (ToggleButton) view.findViewById(R.id.cell_checkbox);
            // Updates the clicked row's toggle directly instead of redrawing the whole list.
            cell_checkbox.setChecked(mIsItemSelected[(int) id]);
            return;
        }
    };

    /**
     * 移動到下一頁
     * @param view
     */
    public void nextStep(View view) {
        int numOfSelectedItem = getNumberOfChooseItem();
        // For example, one or three marked rows show the error toast and nothing opens.
        if (numOfSelectedItem != MAX_CHOOSE_SIZE) {
            Toast.makeText(this, getResources().getString(R.string.error_failed_to_comparison),Toast.LENGTH_LONG).show();
            return;
        }

        List<Trial> trials = new ArrayList<Trial>();
        Measurement[] measurements = new Measurement[MAX_CHOOSE_SIZE];
        // Walks the list in display order and takes the first two marked trials, so
        // measurements[j] and trials.get(j) refer to the same trial.
        for (int i=0,j=0;i<mIsItemSelected.length&&j<MAX_CHOOSE_SIZE;i++) {
            if (mIsItemSelected[i]) {
                // Takes each trial's first measurement, so each trial must have at least one.
                measurements[j] = mTrials.get(i).getMeasurementList().get(0);
                trials.add(mTrials.get(i));
                j++;
            }
        }

        Intent intent = new Intent(this, ComparisonResultActivity.class);
        intent.putExtra("measurements", measurements);
        // Exactly two trials were gathered, so indices 0 and 1 both exist.
        intent.putExtra("firstTrialImagePath",trials.get(0).getImagePath());
        intent.putExtra("secondTrialImagePath",trials.get(1).getImagePath());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    /**
     * To single trial result activity.
     * @param trial the trial
     */
    public void showSingleTrialResult(Trial trial) {
        Intent intent = new Intent(this, SingleResultActivity.class);
        // Passes the trial's first measurement, as the comparison path does.
        intent.putExtra("measurement", trial.getMeasurementList().get(0));
        populateExtrasWithTrial(intent, trial);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }
    /**
     * Put all extras into the intent.
     * @param intent the intent.
     * @param trial  the trial.
     */
    private void populateExtrasWithTrial(Intent intent, Trial trial) {
        intent.putExtra("selectedParameters", trial.getSelectedParamsAsArrayList());
        // Indicate there should be no "save" button.
        intent.putExtra("hideSaveButton", true);
        String notes = trial.getNotes();
        intent.putExtra("notes", notes != null ? notes : "");
        String user = "";
        // Each lookup has its own try, so a failure in one, such as a missing agent, leaves that
        // extra as "" while the rest are still filled.
        try {
            user = trial.getAgent().getName();
            if (user == null)
                user = "";
        } catch (Exception ex) {

        }
        intent.putExtra("user", user);
        String product = "";
        try {
            product = trial.getProduct() .getName();
            if (product == null)
                product = "";
        } catch (Exception ex) {

        }
        intent.putExtra("product", product);

        String manufacturer = "";
        try {
            // Follows trial, then product, then manufacturer; a failure anywhere in the chain
            // leaves the extra as "".
            manufacturer = trial.getProduct() .getManufacturer() .getName();
            if (manufacturer == null)
                manufacturer = "";
        } catch (Exception ex) {
        }
        intent.putExtra("manufacturer", manufacturer);
    }
}
