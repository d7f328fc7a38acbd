/*
 * Builds a list of the .dat files in the SpectrumGenius/params folder on external storage whose
 * names contain one of five codes, and lets the user select rows and delete those files.
 * getDeviceFileCount fills mFileList and mFileListCount. The DataSource reads those two fields,
 * along with mIsEditing and mSelectedRows, each time a cell is built. Every change to the
 * selection, the edit mode or the folder ends with mAdapter.reloadData() so the cells are rebuilt
 * from that shared state. Opening the screen also stores the current time as the records'
 * last-viewed time.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;

public class DeviceListActivity extends BaseActivity {
    private static final String TAG = "DeviceListActivity";

    private ListView mListView;
    private TextView mEditTextView;
    private TextView mDeleteSelectedTextView;

    private TableViewAdapter mAdapter;
    private HashSet<Integer> mSelectedRows;
    private boolean mIsEditing;
    private String[] mFileList;
    private int mFileListCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The folder is scanned before the adapter exists, so the count and names the DataSource
        // reports are ready when the list first asks for rows.
        getDeviceFileCount();
        setContentView(R.layout.activity_device_list);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_device_list));
        setupHomeButton();

        mEditTextView = (TextView) findViewById(R.id.edit_textview);
        mDeleteSelectedTextView = (TextView) findViewById(R.id.delete_textview);

        mIsEditing = false;
        mSelectedRows = new HashSet<Integer>();

        mListView = (ListView) findViewById(R.id.menu_listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);

        // Stores the opening time as milliseconds since the epoch, and commit writes it
        // synchronously before onCreate returns.
        SharedPreferences.Editor editor = S.pref.edit();
        editor.putLong("PREF_RECORDS_LAST_VIEWED_TIME", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * A tap toggles the tapped row in mSelectedRows in or out of edit mode, and reloads so the
     * cells are rebuilt from the new state.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the row is kept from the converted position, because there is a single section
            // and the row number is the index into mFileList.
            TableViewCellPosition index = mAdapter.getCellPositionForPosition(position);
            if (mSelectedRows.contains(index.row)) {
                mSelectedRows.remove(index.row);
            } else {
                mSelectedRows.add(index.row);
            }
            mAdapter.reloadData();
        }
    };

    /**
     * Flips edit mode and restyles the tapped view as a Done or Edit button. Leaving edit mode
     * empties the selection, and the reload shows or hides each row's edit button.
     */
    public void toggleEditMode(View view) {
        TextView button = (TextView) view;
        mIsEditing = !mIsEditing;
        button.setText(mIsEditing ? R.string.label_done : R.string.label_edit);
        button.setBackgroundResource(mIsEditing ? R.drawable.btn_blue : R.drawable.btn_tool);
        if (!mIsEditing)
            mSelectedRows.clear();

        mAdapter.reloadData();
    }

    /**
     * Keeps a name when its extension (from the last dot, dot included) contains "dat" and the
     * full name contains ALP, LPE, LPP, PPE or LPH. Kept names are packed at the front of
     * mFileList, and mFileListCount is how many were kept. For example, "ALP_01.dat" has its dot
     * at index 6, so its extension is ".dat" and it is kept, while "notes.txt" is skipped.
     */
    private void getDeviceFileCount() {
        String root_sd = Environment.getExternalStorageDirectory().toString();
        File file = new File(root_sd+"/SpectrumGenius/params/");
        StringBuffer str = new StringBuffer();
        try {
            String[] file_name_list = file.list();
            // The count is reset before the length check. If the folder can't be listed,
            // file.list() returns null, the check throws, the empty catch swallows it, and the
            // list shows no rows.
            mFileListCount = 0;
            if (file_name_list.length == 0)
                return;

            mFileList = new String[file_name_list.length];

            for (int i = 0; i < file_name_list.length; i++) {
                // The File is built from the bare name only to call getName on it, so no path is
                // resolved here.
                File getFile = new File(file_name_list[i]);

                int index = getFile.getName().lastIndexOf('.');
                String extfile = index < 0 ? "" : getFile.getName().substring(index);

                if (extfile.contains("dat")
                        &&(file_name_list[i].contains("ALP")
                        || file_name_list[i].contains("LPE")
                        || file_name_list[i].contains("LPP")
                        || file_name_list[i].contains("PPE")
                        || file_name_list[i].contains("LPH"))){

                    mFileList[mFileListCount] = file_name_list[i];
                    mFileListCount++;
                }
            }
        }catch(Exception e){}
        System.out.println(str);
    }

    /**
     * Shows a progress dialog, deletes each selected row's file on a worker thread, then rescans
     * and reloads on the UI thread. The method's lock is released when execute returns, not when
     * the task finishes.
     */
    public synchronized void deleteSelectedRecords(View view){
        final ProgressDialog hud = ProgressDialog.show(this, null, getString(R.string.message_deleting));

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... arg0) {
                for(Integer i : mSelectedRows){
                    String root_sd = Environment.getExternalStorageDirectory().toString();
                    File file = new File(root_sd+"/SpectrumGenius/params/");
                    // Each selected row number indexes mFileList, so the rows must still match the
                    // last scan. The name is resolved inside the params folder.
                    File getFile = new File(file, mFileList[i]);
                    // The result of delete is not checked, so a file that fails to delete shows up
                    // again after the rescan.
                    getFile.delete();
                }

                mSelectedRows.clear();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The rescan comes before the reload so the row count matches the files that
                // remain.
                getDeviceFileCount() ;
                mAdapter.reloadData();

                hud.dismiss();
            }

        }.execute();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private class DataSource extends BaseTableViewDataSource{
        @Override
        public int numberOfSections(TableViewAdapter tableView) {
            return 1;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter tableView, int section) {
            // Only section 0 is ever asked for, because numberOfSections returns 1.
            switch (section) {
                case 0:
                    return mFileListCount;
                default:
                    return 1;
            }
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableView,
                                  final TableViewCellPosition index, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = tableView.standardCellViewForPosition(index);

            TextView textView = (TextView) cell.findViewById(R.id.cell_title_textview);



            SimpleDateFormat sdf = new SimpleDateFormat("y/M/d HH:mm:ss");
            // The title is the first 16 characters of the file name, or the whole of a shorter one.
            textView.setText(mFileList[index.row].substring(0, Math.min(16, mFileList[index.row].length())));

            ImageView imageView = (ImageView) cell.findViewById(R.id.cell_imageview);
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.VISIBLE);

            // In edit mode, a row's button adds that row to the selection and deletes at once, so
            // any rows already selected are deleted along with it.
            if (mIsEditing) {
                TextView editButton = (TextView) cell.findViewById(R.id.cell_edit_button);
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelectedRows.add(index.row);
                        deleteSelectedRecords(view);
                    }
                });
            }

            return cell;
        }
    }


}
