/*
 * Lists the stored trials of one type at a time (0, 1 or 2, chosen by three segment toggles) and
 * opens the matching result screen when a row is tapped. Edit mode and send mode turn the row
 * images into checkboxes. The ticks are kept per type as sets of row indices, so ticks in one type
 * survive switching to another segment. Delete, send and export map those indices back to Trial
 * objects by position in a fresh query of each type, so they depend on each query returning trials
 * in the same order as when the rows were ticked. Export writes migration files on a background
 * task and then offers to open another app through an intent action. The nested data source draws
 * a trial section and a footer section, and reads mTrials, mMode, the two mode flags and the
 * selection sets on every reloadData call.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import cc.calraria.asensetek.SpectrumGenius.migration.ASMigrationExport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A screen that displays records of trial results.
 * It has buttons that take us to the single, multiple
 * and continuous result screens.
 */
public class RecordsActivity extends BaseActivity {

    // Intent extra key naming the app that starts the migration
    private final static String EXTRA_MIGRATION_APP_SOURCE =
            "extra_migration_app_source";

    /**
     * Built over a DataSource; reloadData redraws every cell from the activity's current fields,
     * so each state change below ends with a call to it.
     */
    private TableViewAdapter mAdapter;
    private ListView mListView;
    private ToggleButton mSingleButton;
    private ToggleButton mMultipleButton;
    private ToggleButton mContinuousButton;
    private TextView mEditTextView;
    private TextView mDeleteSelectedTextView;
    private TextView mSendTextView;
    /**
     * Export button; its text turns red while export selection is active and white again
     * afterwards.
     */
    private TextView txtExportAst;
    private TextView txtSelectXRecord;

    /**
     * Trial type on screen: 0 single, 1 multiple, 2 continuous. It starts at 0 to match the single
     * segment checked in onCreate.
     */
    private int mMode = 0;
    /**
     * Trials of type mMode; a row number in section 0 is an index into this list.
     */
    private List<Trial> mTrials;
    /**
     * Edit mode (tick rows for deletion) and send mode (tick rows to send or export); the buttons
     * are arranged so that only one is entered at a time.
     */
    private boolean mIsEditing;
    private boolean mIsSending;
    /**
     * Ticked row indices, one set per type, reached through getSelectedRows; as sets they ignore a
     * second add of the same row.
     */
    private HashSet<Integer> mSingleSelectedRows;
    private HashSet<Integer> mMultipleSelectedRows;
    private HashSet<Integer> mContinuousSelectedRows;
    /**
     * Progress dialog; created unshown here so onDestroy always has one to dismiss, then replaced
     * by each showProgress call.
     */
    private ProgressDialog hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_records));
        setupHomeButton();

        // The segment tags hold the mode numbers that segmentClicked parses.
        mSingleButton = (ToggleButton) findViewById(R.id.left_segment);
        mMultipleButton = (ToggleButton) findViewById(R.id.center_segment);
        mContinuousButton = (ToggleButton) findViewById(R.id.right_segment);
        mEditTextView = (TextView) findViewById(R.id.edit_textview);
        mSendTextView = (TextView) findViewById(R.id.send_textview);
        txtExportAst = (TextView) findViewById(R.id.txt_export_ast);
        txtSelectXRecord = (TextView) findViewById(R.id.txt_select_x_record);
        hud = new ProgressDialog(this);
        mDeleteSelectedTextView = (TextView) findViewById(R.id.delete_textview);

        mIsEditing = false;
        mIsSending = false;
        mSingleSelectedRows = new HashSet<>();
        mMultipleSelectedRows = new HashSet<>();
        mContinuousSelectedRows = new HashSet<>();

        mSingleButton.setChecked(true);

        // Loaded before the adapter is created, because DataSource reads mTrials as soon as the
        // list asks for rows.
        mTrials = S.daoSession.getTrialDao().queryBuilder()
                                .where(TrialDao.Properties.Type.eq(mMode))
                                .list();
        mListView = (ListView) findViewById(R.id.menu_listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);

        // Set the time the user last viewed the records
        SharedPreferences.Editor editor = S.pref.edit();
        // commit writes the preference synchronously before onCreate returns.
        editor.putLong("PREF_RECORDS_LAST_VIEWED_TIME", System.currentTimeMillis());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses whichever dialog hud last held so it is not left showing over the finishing
        // activity.
        hud.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Turns a flat list position into section and row. Outside the two modes it opens a result
     * screen; inside either mode it toggles the row's tick.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TableViewCellPosition cellPosition =
                    mAdapter.getCellPositionForPosition(position);
            if (!mIsEditing && !mIsSending) {
                // With no trials the size is 0, which is never greater than a row index, so every
                // tap returns here.
                if(mTrials.size() <= cellPosition.row) {
                    return;
                }

                Trial trial = mTrials.get(cellPosition.row);

                // Each type has its own result screen: 0 single, 1 multiple, 2 continuous.
                if (mMode == 0) {
                    showSingleTrialResult(trial);
                }

                if (mMode == 1) {
                    showMultipleTrialResult(trial);
                }

                if (mMode == 2) {
                    showContinuousTrialResult(trial);
                }
            } else {
                // A second tap on a ticked row removes the tick; otherwise the row is ticked in
                // the set for the current type.
                if (getSelectedRows(mMode).contains(cellPosition.row)) {
                    getSelectedRows(mMode).remove(cellPosition.row);
                } else {
                    if (mIsSending || mIsEditing) {
                        getSelectedRows(mMode).add(cellPosition.row);
                    }
                }
                // Redraws so the checkbox images follow the set.
                mAdapter.reloadData();
            }
        }
    };

    /**
     * Outside send mode, this flips edit mode and swaps the Edit/Done label and the button
     * background.
     */
    public void toggleEditMode(View view) {
        // While sending, the edit button is labelled Cancel, so a tap here leaves send mode, drops
        // the selections and restores the send and export buttons instead of entering edit mode.
        if (mIsSending) {
            mIsSending = !mIsSending;
            unselectAll();
            mEditTextView.setText(R.string.label_edit);
            mSendTextView.setVisibility(View.VISIBLE);
            txtExportAst.setVisibility(View.VISIBLE);
            txtExportAst.setTextColor(Color.WHITE);
        } else {
            mIsEditing = !mIsEditing;
            TextView editTextView = (TextView) view;
            editTextView.setText(mIsEditing ?
                    R.string.label_done :
                    R.string.label_edit);
            editTextView.setBackgroundResource(mIsEditing
                    ? R.drawable.btn_blue
                    : R.drawable.btn_tool);

            // While editing, the delete button shows and the send and export buttons hide, so send
            // mode cannot be entered on top of edit mode.
            mDeleteSelectedTextView.setVisibility(mIsEditing ?
                    View.VISIBLE : View.GONE);

            mSendTextView.setVisibility(mIsEditing ?
                    View.GONE : View.VISIBLE);

            txtExportAst.setVisibility(mIsEditing ?
                    View.GONE : View.VISIBLE);

            // Leaving edit mode clears the ticks of all three types, not only the visible one.
            if (!mIsEditing) {
                unselectAll();
            }
        }

        mAdapter.reloadData();
    }

    /**
     * The first tap enters send mode; the second sends every ticked trial to the PC software.
     */
    public void sendFileToPC(View view) {
        toggleSendMode(false);
    }

    /**
     * The first tap enters export mode with every trial of every type ticked; the second tap
     * starts the export.
     */
    public void exportFileToSGMPlus(View view) {
        toggleSendMode(true);
    }

    /* `isExport` indicates whether you want to export AST file that
     * SGM Plus could import,
     * otherwise the selected records are sent to PC software */
    public void toggleSendMode(boolean isExport) {
        // Second tap, already selecting. The count covers all three types, e.g. 2 single + 0
        // multiple + 1 continuous = 3, so it proceeds; at 0 a toast shows and the method returns
        // while still in send mode.
        if (mIsSending) {
            int totalSelectedCount = mSingleSelectedRows.size() +
                                        mMultipleSelectedRows.size() +
                                        mContinuousSelectedRows.size();

            if (totalSelectedCount == 0) {
                Toast.makeText(this, R.string.error_no_data_selected, Toast.LENGTH_LONG).show();
                return;
            }

            // Export goes through the app check and a dialog, while sending starts at once. In
            // both cases send mode ends below without waiting for the dialog's answer.
            if (isExport) {
                checkApp();
            } else {
                sendFile();
            }

            // The label goes back to Edit because mIsSending is flipped off at the end of this
            // call.
            mEditTextView.setText(R.string.label_edit);
        } else {
            // On entry the edit button becomes Cancel; toggleEditMode's mIsSending branch handles
            // that tap.
            mEditTextView.setText(R.string.cancel);
        }

        // Entering export ticks everything: for each type i from 0 to 2, the set is cleared and
        // filled with 0..len-1, e.g. 5 single trials give {0,1,2,3,4}.
        if (isExport) {
            if (!mIsSending) {
                TrialDao trialDao = S.daoSession.getTrialDao();
                for (int i = 0; i < 3; i++) {
                    getSelectedRows(i).clear();
                    List<Trial> trialList = trialDao.queryBuilder()
                                                    .where(TrialDao.Properties.Type.eq(i))
                                                    .list();
                    int len = trialList.size();
                    for (int index = 0; index < len; index++) {
                        getSelectedRows(i).add(index);
                    }
                }
                txtExportAst.setTextColor(Color.RED);
            } else {
                txtExportAst.setTextColor(Color.WHITE);
            }

            // mIsSending still holds its old value here. When entering (false) the other button
            // hides, and when leaving (true) it shows again.
            mSendTextView.setVisibility(mIsSending ? View.VISIBLE : View.GONE);
        } else {
            txtExportAst.setVisibility(mIsSending ? View.VISIBLE : View.GONE);
        }

        // Flipped only after the visibility updates above, which read the old value.
        mIsSending = !mIsSending;

        mAdapter.reloadData();
    }

    /**
     * When the package is installed it asks how to proceed; otherwise it offers the download page.
     */
    private void checkApp() {
        if (checkPlusAPPExist()) {
            confirmMigration();
        } else {
            showInstallSGMPlusMsg();
        }
    }

    /**
     * Three choices: update opens the store page, login opens the other app, and the neutral
     * button runs the export. The count in its label is taken when the dialog is built, e.g. "(3)"
     * for three ticks.
     */
    private void confirmMigration() {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
            .setTitle(R.string.migrate_confirm)
            .setMessage(R.string.app_version_confirm)
            .setPositiveButton(R.string.update_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    openDownloadAppPage();
                }
            }).setNegativeButton(R.string.login_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    openPlus();
                }
            }).setNeutralButton(getString(R.string.start_migration) +
                               " (" + (mSingleSelectedRows.size() +
                               mMultipleSelectedRows.size() +
                               mContinuousSelectedRows.size()) + ")",
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Generate .AST file
                    exportASTFile();
                }
            }).show();
    }

    /**
     * Implicit intent matched only by action; the extra names this package as the source of the
     * migration.
     */
    private void openPlus() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MIGRATION_APP_SOURCE, "cc.calraria.asensetek.SpectrumGenius");
        intent.setAction("com.asensetek.android.startMigration");

        startActivity(intent);
    }

    /**
     * Shows a progress dialog, then writes migration files off the main thread. onPostExecute runs
     * back on the main thread, where it clears the ticks, shows the result dialog and dismisses
     * the progress.
     */
    private void exportASTFile() {
        showProgress(getString(R.string.transferring), getString(R.string.do_not_close_app));

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ASMigrationExport exporter = ASMigrationExport.getInstance();
                // Runs once, ahead of every createMigrationFile call in this pass.
                exporter.cleanMigrationFiles();

                TrialDao trialDao = S.daoSession.getTrialDao();
                for (int mode = 0; mode < 3; mode++) {
                    List<Trial> trials = trialDao.queryBuilder()
                                .where(TrialDao.Properties.Type.eq(mode))
                                .list();

                    // Each index is a position in the list just queried for this type, the same
                    // kind of query that filled the set in toggleSendMode.
                    for (int i : getSelectedRows(mode)) {
                        Trial trial = trials.get(i);
                        exporter.createMigrationFile(RecordsActivity.this, trial);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                unselectAll();
                showExportDataSuccessMsg();
                hud.dismiss();
            }
        }.execute();
    }

    /**
     * ProgressDialog.show returns a dialog already on screen; keeping it in hud lets the later
     * dismiss calls close it.
     */
    private void showProgress(String title, String msg) {
        hud = ProgressDialog.show(this, title, msg);
    }

    private void showInstallSGMPlusMsg() {
        // The download button opens the store page without dismissing the dialog; cancel only
        // dismisses it.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
            .setTitle(R.string.have_not_installed_app)
            .setMessage(R.string.please_install_and_login)
            .setPositiveButton(R.string.download_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openDownloadAppPage();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
    }

    private void openDownloadAppPage() {
        // isGoogleApp picks which of two URL resources is used; the empty initial value is always
        // overwritten.
        String sgmPlusUrl = "";
        if (isGoogleApp()) {
            sgmPlusUrl = getString(R.string.sgm_plus_google_url);
        } else {
            sgmPlusUrl = getString(R.string.sgm_plus_baidu_url);
        }
        // Step 1. Create an intent to view urls
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Step 2. Set the url on the intent
        intent.setData(Uri.parse(sgmPlusUrl));
        // Step 3. Start activity with that intent
        // Android will ask the user to pick the right app for that
        // intent if more than one can be found
        startActivity(intent);
    }

    private void showExportDataSuccessMsg() {
        // OK opens the other app with the same intent as openPlus; cancel only closes the dialog.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
            .setTitle(R.string.transfer_completed)
            .setMessage(R.string.open_confirm)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    openPlus();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
    }

    /**
     * Unchecks all three toggles and rechecks the tapped one, so exactly one segment stays
     * checked. The ticks of each type are kept.
     */
    public void segmentClicked(View view) {
        mSingleButton.setChecked(false);
        mMultipleButton.setChecked(false);
        mContinuousButton.setChecked(false);

        ToggleButton button = (ToggleButton) view;
        button.setChecked(true);

        mMode = Integer.parseInt((String)button.getTag());

        // Requeried so the rows and footer count match the new type.
        mTrials = S.daoSession.getTrialDao().queryBuilder()
                    .where(TrialDao.Properties.Type.eq(mMode))
                    .list();

        mAdapter.reloadData();
    }

    private void unselectAll() {
        // Clears every type, used after an export and whenever a mode is left.
        mSingleSelectedRows.clear();
        mMultipleSelectedRows.clear();
        mContinuousSelectedRows.clear();

        mAdapter.reloadData();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; info then stays null
     * and the result is false.
     */
    private boolean checkPlusAPPExist() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(
                    getString(R.string.sgm_plus_package), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null;
    }

    /**
     * synchronized covers only starting the task; the deletions run later on a background thread.
     * Each ticked index of the current type is resolved against mTrials and deleted through
     * deleteCascade.
     */
    public synchronized void deleteSelectedRecords(View view) {
        showProgress(null, getString(R.string.message_deleting));

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (int idx : getSelectedRows(mMode)) {
                    Trial trial = mTrials.get(idx);
                    trial.deleteCascade();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // The deleted rows' ticks go; those of the other types stay.
                getSelectedRows(mMode).clear();
                // Requery trial history
                mTrials = S.daoSession.getTrialDao().queryBuilder()
                        .where(TrialDao.Properties.Type.eq(mMode))
                        .list();
                mAdapter.reloadData();
                hud.dismiss();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the closing activity slides out to the right over a
        // stationary one.
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    /**
     * Two sections: section 0 holds one row per trial, section 1 a single footer row.
     */
    private class DataSource extends BaseTableViewDataSource {
        /**
         * @param adapter Table View Adapter requesting this info
         * @param section The section for which we need the number of rows.
         */
        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            if (section == 0) {
                // Section 0 has one row per trial; any other section has one row.
                return mTrials.size();
            }
            // Footer
            return 1;
        }

        /**
         * @param adapter TableViewAdapter to which this view will be presented.
         */
        @Override
        public int numberOfSections(TableViewAdapter adapter) {
            // One for the Table View Data and the other for the footer
            return 2;
        }

        /**
         * Gives the view object for a cell at the given position.
         *
         * @param adapter    TableViewAdapter that is managing this view object
         * @param pos        Position of the cell, defined by rows and section
         * @param isFirstRowInSection Whether the cell is the first row of its section.
         * @return The custom view object for the cell.
         */
        @Override
        public View viewForCellAt(TableViewAdapter adapter,
                                  final TableViewCellPosition pos,
                                  boolean isFirstRowInSection,
                                  boolean isLastRowInSection) {
            View cell;

            // The footer is inflated fresh on each call. It shows a no-records message when the
            // list is empty, or the count otherwise, e.g. 4 trials pass 4 to the format string.
            if (pos.section == 1) { // Footer
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.record_footer_layout, null);

                TextView textView = (TextView) footer.findViewById(R.id.footer_textview);
                if (mTrials.size() == 0) {
                    textView.setText(getString(R.string.label_no_records));
                } else {
                    textView.setText(getString(R.string.fmt_number_of_records, mTrials.size()));
                }
                return footer;
            }

            // Section 0 rows index straight into mTrials.
            final Trial trial = mTrials.get(pos.row);
            cell = adapter.standardCellViewForPosition(pos);

            // Set cell title
            TextView titleView = (TextView)cell.findViewById(R.id.cell_title_textview);
            // The title is the product name, or the timestamp when the name is null or empty.
            SimpleDateFormat dateFmt = new SimpleDateFormat("y/M/d HH:mm:ss");
            String productName = trial.getProduct().getName();
            if (productName == null || productName.isEmpty()) {
                titleView.setText(dateFmt.format(trial.getTimestamp()));
            } else {
                titleView.setText(productName);
            }

            // Set on-click listener for info imageview
            ImageView infoImageView = (ImageView) cell.findViewById(R.id.info_imageview);
            infoImageView.setVisibility(View.VISIBLE);

            // The info icon opens TrialInfoActivity with the row index, the mode and the trial's
            // extras.
            infoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), TrialInfoActivity.class);
                    intent.putExtra("trialId", pos.row);
                    intent.putExtra("trialMode", mMode);
                    populateExtrasWithTrial(intent, trial);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                }
            });

            // Set cell image
            ImageView cellImageView = (ImageView) cell.findViewById(R.id.cell_imageview);
            // Reset before the branches so only the branch taken decides what the image shows.
            cellImageView.setImageBitmap(null);
            cellImageView.setVisibility(View.VISIBLE);

            // Both modes show a checkbox that reflects the current type's set; only edit mode adds
            // a per-row delete button.
            if (mIsSending) {
                if (getSelectedRows(mMode).contains(pos.row)) {
                    cellImageView.setImageResource(R.drawable.ic_checkbox_checked);
                } else {
                    cellImageView.setImageResource(R.drawable.ic_checkbox_unchecked);
                }
            } else if (mIsEditing) {
                if (getSelectedRows(mMode).contains(pos.row)) {
                    cellImageView.setImageResource(R.drawable.ic_checkbox_checked);
                } else {
                    cellImageView.setImageResource(R.drawable.ic_checkbox_unchecked);
                }

                TextView deleteTextView = (TextView) cell.findViewById(R.id.cell_edit_button);
                deleteTextView.setVisibility(View.VISIBLE);
                deleteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ticks this row first so deleteSelectedRecords includes it, e.g. with
                        // rows {1,3} ticked, deleting on row 0 removes rows 0, 1 and 3.
                        getSelectedRows(mMode).add(pos.row);
                        deleteSelectedRecords(v);
                    }
                });
            } else {
                // Outside both modes, a stored image path gives a 300×300 thumbnail, and tapping
                // the image opens the same info screen as the icon.
                String path = trial.getImagePath();
                if (path != null && path.length() > 0) {
                    cellImageView.setImageBitmap(UtilImageProcess.getBitmapAspectFill(self, path, 300, 300));
                    cellImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                cellImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), TrialInfoActivity.class);
                        intent.putExtra("trialId", pos.row);
                        intent.putExtra("trialMode", mMode);
                        populateExtrasWithTrial(intent, trial);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                    }
                });
            }

            return cell;
        }
    }

    /**
     * The rows selected in all three modes are gathered for sending, as they are counted.
     */
    public void sendFile() {
        // Collects ticked trials by type in order 0, 1, 2, requerying each type; within a type the
        // order is the HashSet's iteration order.
        List<Trial> sendTrials = new ArrayList<>();
        for (int mode = 0; mode < 3; mode++) {
            List<Trial> trials = S.daoSession.getTrialDao().queryBuilder()
                    .where(TrialDao.Properties.Type.eq(mode)).list();
            for (int idx : getSelectedRows(mode)) {
                Trial trial = trials.get(idx);
                sendTrials.add(trial);
            }
        }
        NetManager.getNetManager().sendFile(this, sendTrials);
    }

    /**
     * Copies the trial's details into the extras the result and info screens read.
     */
    private void populateExtrasWithTrial(Intent intent, Trial trial) {
        intent.putExtra("selectedParameters", trial.getSelectedParamsAsArrayList());
        intent.putExtra("hideSaveButton", true);
        intent.putExtra("notes", trial.getNotes() == null ? "" : trial.getNotes());
        String name = "";
        // Each related name is read inside its own try, so a failure to reach the agent, product
        // or manufacturer leaves that extra as an empty string.
        try {
            String username = trial.getAgent().getName();
            if (username != null) {
                name = username;
            }
        } catch (Exception e) {
        }
        intent.putExtra("user", name);

        name = "";
        try {
            String productName = trial.getProduct().getName();
            if (productName != null) {
                name = productName;
            }
        } catch (Exception e) {
        }
        intent.putExtra("product", name);

        name = "";
        try {
            String manufacturer = trial.getProduct().getManufacturer().getName();
            if (manufacturer != null) {
                name = manufacturer;
            }
        } catch (Exception e) {
        }
        intent.putExtra("manufacturer", name);

        intent.putExtra("saveImages", trial.getHasSavedImages());
        intent.putExtra("trialImagePath", trial.getImagePath());
        intent.putExtra("filename", trial.getFilename());
        intent.putExtra("time",
                new SimpleDateFormat("y/M/d HH:mm:ss")
                .format(trial.getTimestamp()));
        intent.putExtra("notes", trial.getNotes());
        intent.putExtra("distance", trial.getDistance());
        intent.putExtra("lamp_warming_time", trial.getLampWarmingTime());
        intent.putExtra("with_background_light", trial.getWithBackgroundLight());
        intent.putExtra("latitude", trial.getLatitude());
        intent.putExtra("longitude", trial.getLongitude());

        // Pass weather information through intent
        intent.putExtra("temperature", trial.getTemperature());
        intent.putExtra("humidity", trial.getHumidity());
    }

    public void showSingleTrialResult(Trial trial) {
        // Pass trial info
        Intent intent = new Intent(this, SingleResultActivity.class);
        // Single results pass only the first measurement.
        Parcelable measurement = trial.getMeasurementList().get(0);
        intent.putExtra("measurement", measurement);
        populateExtrasWithTrial(intent, trial);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showMultipleTrialResult(Trial trial) {
        Intent intent = new Intent(this, MultipleResultsActivity.class);
        // Multiple and continuous results pass every measurement as one Parcelable array.
        Parcelable[] measurements = trial.getMeasurementsAsParcelableArray();
        intent.putExtra("measurements", measurements);
        populateExtrasWithTrial(intent, trial);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void showContinuousTrialResult(Trial trial) {
        Intent intent = new Intent(this, ContinuousResultActivity.class);
        Parcelable[] measurements = trial.getMeasurementsAsParcelableArray();
        intent.putExtra("measurements", measurements);
        populateExtrasWithTrial(intent, trial);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    public void selectXRecord(View view) {
        // Only redraws; no selection changes here.
        mAdapter.reloadData();
    }

    private HashSet<Integer> getSelectedRows(int mode) {
        // 0 gives the single set, 1 the multiple set, and any other value the continuous set.
        return mode == 0 ? mSingleSelectedRows :
               mode == 1 ? mMultipleSelectedRows :
               mContinuousSelectedRows;
    }

    // Currently unused
    private void showTooMuchDataCount() {
        // One confirm button, which only closes the dialog.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
            .setTitle(R.string.migration_limitation)
            .setMessage(R.string.records_limitation)
            .setPositiveButton(R.string.label_confirm,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
    }
}
