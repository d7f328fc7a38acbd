/*
 * Lists the saved filters after a leading "no filter" row. The user can pick the default filter,
 * add, rename and delete filters, and open a filter's parameter list. The default is kept in
 * S.pref under PREF_DEFAULT_FILTER_ID, where 0 means no filter, and each row's checkbox compares
 * its filter id with that value. Row r > 0 maps to mFilters.get(r - 1), and mFilters is queried
 * again after each insert or delete so the rows match the database. In edit mode each filter row
 * shows a delete button instead of the disclosure icon. The disclosure icon opens a popup, and
 * onMenuItemClick handles the choice using mFilter, which is set just before the popup shows.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

public class DataFilterSettingActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = DataFilterSettingActivity.class.getSimpleName();
    private TableViewAdapter mAdapter;
    private ListView mListView;
    /**
     * Flipped by toggleEditMode and read each time a cell is built.
     */
    private boolean mIsEditing;
    private List<Filter> mFilters;
    /**
     * The filter whose disclosure icon was tapped last. onMenuItemClick acts on it.
     */
    private Filter mFilter;
    private MenuItem mEditMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_filter_setting);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_data_filter_setting));
        setupHomeButton();

        // //
        // index data
        // //
        mListView = (ListView) findViewById(R.id.listview);
        mFilters = S.daoSession.getFilterDao().queryBuilder().list();
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    public void addDataFilter(View v) {
        addFilter();
    }

    /**
     * The clicked view must be a TextView. Its label and background show the mode the list is now
     * in.
     */
    public void toggleEditMode(View v) {
        mIsEditing = !mIsEditing;
        TextView tv = (TextView) v;
        tv.setText(mIsEditing ? R.string.label_done : R.string.label_edit);
        tv.setBackgroundResource(mIsEditing ? R.drawable.btn_blue : R.drawable.btn_tool);
        mAdapter.reloadData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            SharedPreferences.Editor ed = S.pref.edit();
            // Row 0 stores 0 for no filter, and row r stores the id of mFilters.get(r - 1). commit
            // writes synchronously, so the reload below sees the new default.
            if (id == 0) {
                ed.putLong("PREF_DEFAULT_FILTER_ID", 0l);
            } else {
                ed.putLong("PREF_DEFAULT_FILTER_ID", mFilters.get((int)id - 1).getId());
            }
            ed.commit();

            mAdapter.reloadData();
        }
    };

    private class DataSource extends BaseTableViewDataSource {

        @Override
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            // One extra row for the "no filter" entry at index 0.
            return mFilters.size() + 1;
        }

        @Override
        public View viewForCellAt(TableViewAdapter adapter, final TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = adapter.standardCellViewForPosition(position);
            TextView tv = (TextView) cell.findViewById(R.id.cell_title_textview);
            ToggleButton tb = (ToggleButton) cell.findViewById(R.id.cell_checkbox);
            tb.setVisibility(View.VISIBLE);

            if (position.row == 0) {
                tv.setText(R.string.label_no_filter);
                // A missing preference reads as 0, so "no filter" is checked until a default is
                // chosen.
                tb.setChecked(0l==S.pref.getLong("PREF_DEFAULT_FILTER_ID", 0l));
            } else {
                final Filter filter = mFilters.get(position.row - 1);
                tv.setText(filter.getName());
                tb.setChecked(filter.getId()==S.pref.getLong("PREF_DEFAULT_FILTER_ID", 0l));
            }

            // The "no filter" row gets neither a delete button nor a disclosure icon.
            if (position.row > 0 /* not for no filter */) {
                if (mIsEditing) {
                    tv = (TextView) cell.findViewById(R.id.cell_edit_button);
                    tv.setVisibility(View.VISIBLE);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the default filter is deleted, the preference is first reset to
                            // 0 so it does not keep the removed filter's id.
                            if (mFilters.get(position.row - 1).getId()
                                    == S.pref.getLong("PREF_DEFAULT_FILTER_ID", 0l)) {
                                SharedPreferences.Editor ed = S.pref.edit();
                                ed.putLong("PREF_DEFAULT_FILTER_ID", 0l);
                                ed.commit();
                            }
                            FilterDao dao = S.daoSession.getFilterDao();
                            dao.delete(mFilters.get(position.row - 1));
                            // Queried again because deleting shifts the row-to-filter mapping.
                            mFilters = dao.queryBuilder().list();
                            mAdapter.reloadData();
                        }
                    });
                } else {
                    ImageView iv = (ImageView) cell.findViewById(R.id.cell_accessory_image_view);
                    iv.setVisibility(View.VISIBLE);
                    iv.setBackgroundResource(R.drawable.ic_disclosure);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Filter filter = mFilters.get(position.row - 1);
                            editNameOrFilter(v, filter);
                        }
                    });
                }
            }

            return cell;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_filter:
                // Opens the parameter checklist for the filter chosen in the popup.
                Intent i = new Intent(this, DataFilterDetailActivity.class);
                i.putExtra("filterId", mFilter.getId());
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                return true;
            case R.id.action_edit_name:
                Context context = DataFilterSettingActivity.this;
                String title = getString(R.string.action_edit_name);
                String message = mFilter.getName();
                UtilDialog.showTextInputDialog(context, title, message, new UtilDialog.CompletionHandler() {
                    @Override
                    public void onComplete(String text, boolean isCanceling) {
                        if (isCanceling) {
                            return;
                        }
                        // Empty names are rejected with a short toast.
                        if (text.length()==0) {
                            Toast.makeText(DataFilterSettingActivity.this, R.string.error_name_cannot_be_emtpy, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        FilterDao dao = S.daoSession.getFilterDao();
                        // Any filter with the same name blocks the rename. This includes the
                        // filter itself, so entering its unchanged name shows the name-exists
                        // error.
                        long count = dao.queryBuilder().where(FilterDao.Properties.Name.eq(text)).count();
                        if (count != 0) {
                            Toast.makeText(DataFilterSettingActivity.this, R.string.error_name_exists, Toast.LENGTH_LONG).show();
                            return;
                        }

                        mFilter.setName(text);
                        dao.update(mFilter);
                        mAdapter.reloadData();
                    }
                });
                return true;
        }
        return false;
    }

    //
    // #private
    //
    private void createFilterWithName(String name) {
        FilterDao dao = S.daoSession.getFilterDao();
        // The count is taken before the empty check, but an empty name is reported first.
        long count = dao.queryBuilder().where(FilterDao.Properties.Name.eq(name)).count();
        if (name.length() == 0) {
            Toast.makeText(this, R.string.error_name_cannot_be_emtpy, Toast.LENGTH_LONG).show();
        } else if (count != 0) {
            Toast.makeText(this, R.string.error_name_exists, Toast.LENGTH_LONG).show();
        } else {
            // The id read from the filter after insert links each new parameter to it.
            Filter filter = new Filter(null, name);
            dao.insert(filter);

            Object[][] configs = S.ParameterConfigs;

            ParameterDao parameterDao = S.daoSession.getParameterDao();
            // Creates one parameter per config row, using the config's name and its min and max
            // bounds.
            for (int i = 0; i < configs.length; i++) {
                float min = (Float) configs[i][3];
                float max = (Float) configs[i][4];
                String parameterName = (String) configs[i][0];
                Parameter p = new Parameter(null, true, max, min, parameterName, filter.getId());
                parameterDao.insert(p);
            }

            // Queried again so the new filter gets a row.
            mFilters = dao.queryBuilder().list();
            mAdapter.reloadData();
        }
    }

    private void addFilter() {
        Context context = this;
        String title = getString(R.string.action_add_filter);
        String message = "";
        UtilDialog.showTextInputDialog(context, title, message, new UtilDialog.CompletionHandler() {
            @Override
            public void onComplete(String text, boolean isCanceling) {
                if (isCanceling)
                    return;
                createFilterWithName(text);
            }
        });

    }

    public void editNameOrFilter(View view, Filter filter) {
        // Stored so onMenuItemClick knows which filter the popup belongs to.
        mFilter = filter;
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.datafilter_type);
        // The activity handles the popup's choices in onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }
}
