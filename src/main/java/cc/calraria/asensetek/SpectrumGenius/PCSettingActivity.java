/*
 * Lets the user view and edit the PC address and port used for file transfer, keeping both in
 * S.pref under PREF_PC_ADDRESS and PREF_PC_PORT, the keys NetManager.connectServer reads. onCreate
 * loads the saved values into mIPAddress and mPort, and DataSource shows them in a two-section
 * table. A tap opens a text or integer input dialog; on a usable result the field is updated,
 * committed to preferences and the table reloaded so the cell shows the new value.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PCSettingActivity extends BaseActivity {

    /**
     * Port used when none has been saved.
     */
    private final int DEFAULT_PORT = 5050;

    private ListView mListView;
    private TableViewAdapter mAdapter;

    private String mIPAddress;
    private int mPort;

    /**
     * Positions 0 and 1 open the address and port editors; any other position does nothing.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    editIPAddress();
                    break;
                case 1:
                    editPort();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);

        setupBackButton();
        setupTitle(getString(R.string.title_activity_pc_setting));
        setupHomeButton();

        mIPAddress = S.pref.getString("PREF_PC_ADDRESS", "");
        mPort = S.pref.getInt("PREF_PC_PORT", DEFAULT_PORT);

        // Writing the port back at once stores 5050 on first launch, so NetManager, whose own
        // default for this key is 0, gets a usable port even if the user never edits it.
        SharedPreferences.Editor editor = S.pref.edit();
        editor.putInt("PREF_PC_PORT", mPort);
        editor.commit();

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PCSettingActivity.this.overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private void editIPAddress() {
        UtilDialog.showTextInputDialog(this, getString(R.string.label_ip_address), mIPAddress,
                new UtilDialog.CompletionHandler() {
                    @Override
                    public void onComplete(String result, boolean canceled) {
                        // A canceled dialog or empty text leaves the saved address unchanged.
                        if (!canceled && result.length() != 0) {
                            mIPAddress = result;
                            SharedPreferences.Editor editor = S.pref.edit();
                            editor.putString("PREF_PC_ADDRESS", mIPAddress);
                            editor.commit();
                            mAdapter.reloadData();
                        }
                    }
                });
    }

    private void editPort() {
        UtilDialog.showIntegerInputDialog(this, getString(R.string.label_port), String.valueOf(mPort),
                new UtilDialog.CompletionHandler() {
                    @Override
                    public void onComplete(String result, boolean canceled) {
                        if (!canceled && result.length() != 0) {
                            // Text that does not parse, including a number too large for an int,
                            // returns before saving, and mPort keeps its old value because the
                            // assignment never ran. Example: "5050" is stored as 5050.
                            try {
                                mPort = Integer.parseInt(result);
                            } catch (Exception ex) {
                                return;
                            }
                            SharedPreferences.Editor editor = S.pref.edit();
                            editor.putInt("PREF_PC_PORT", mPort);
                            editor.commit();
                            mAdapter.reloadData();
                        }
                    }
                });
    }


    /**
     * Two sections of one row each: section 0 shows the address, and section 1 shows the port plus
     * a visible footer with setting tips.
     */
    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfSections(TableViewAdapter adapter) {
            return 2;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            return 1;
        }

        @Override
        public View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = adapter.standardCellViewForPosition(position);
            TextView textView = (TextView)cell.findViewById(R.id.cell_title_textview);
            TextView detailTextView = (TextView)cell.findViewById(R.id.cell_detail_textview);
            if (position.section == 0) {
                textView.setText(R.string.label_ip_address);
                detailTextView.setText(mIPAddress);
            } else if (position.section == 1) {
                textView.setText(R.string.label_port);
                detailTextView.setText(String.valueOf(mPort));
                textView = (TextView) cell.findViewById(R.id.cell_footer_textview);
                textView.setText(R.string.label_pc_setting_tips);
                textView.setVisibility(View.VISIBLE);
            }
            // The detail text is given half of the list's current width.
            detailTextView.setWidth(mListView.getWidth() / 2);
            return cell;
        }
    }
}
