/*
 * Shows the parameters of one stored filter as a checklist. The user can toggle each parameter's
 * active flag or all of them at once, and can open a range editor for one parameter. onCreate
 * loads the filter by the "filterId" extra, orders its parameters by the name column of
 * S.ParameterConfigs, and copies their active flags into mIsMenuItemSelected. Each toggle writes
 * the Parameter back through the DAO and updates that copy before reloading the adapter. onResume
 * reloads the list, so ranges changed in the editor show when the user returns.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataFilterDetailActivity extends BaseActivity {

    private static final String TAG = DataFilterDetailActivity.class.getSimpleName();

    private TableViewAdapter mAdapter;

    private ListView mListView;
    /**
     * One flag per config row. Index i lines up with mParameters.get(i) and mConfigs[i], and
     * isAllMenuItemsSelected reads only this array.
     */
    private boolean[] mIsMenuItemSelected;

    private ArrayList<Parameter> mParameters = new ArrayList<Parameter>();
    private Filter mFilter;
    /**
     * Each config row holds, by index: 0 the parameter name, 1 a title string resource, 2 a detail
     * format resource, 3 and 4 the float bounds, 5 the float step, 6 the value format string.
     */
    private Object[][] mConfigs = S.ParameterConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_data_filter_detail));
        //
        // index data
        //
        long filterId = getIntent().getExtras().getLong("filterId");
        mFilter = S.daoSession.getFilterDao().load(filterId);
        setTitle(mFilter.getName());

        //
        // load filter parameter by name. sort order: mConfigs
        //
        List<Parameter> params = mFilter.getParameterList();
        String name;
        // The outer loop runs over the configs, so mParameters follows config order, not database
        // order. A config name with no matching parameter adds nothing, and the break keeps only
        // the first match for each name.
        for(int i=0;i<mConfigs.length;i++) {
            name = (String) mConfigs[i][0];
            for(Parameter p : params) {
                if (p.getName().equals(name)) {
                    mParameters.add(p);
                    break;
                }
            }
        }

        //
        // setup status for menu items in the list view
        //
        mIsMenuItemSelected = new boolean[mConfigs.length];
        // Entries past mParameters.size() stay false, so if a config has no parameter the filter
        // does not count as all selected.
        for(int i=0;i<mParameters.size();i++) {
            mIsMenuItemSelected[i] = mParameters.get(i).getActive();
        }
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TableViewAdapter(this, new DataSource());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(listViewItemClickListener);
        // The label names the action the button will take: Select None when every flag is set,
        // Select All otherwise.
        setupRightBarButton(getString(isAllMenuItemsSelected() ? R.string.label_select_none : R.string.label_select_all), 220, new View.OnClickListener() {
            public void onClick(View v) {
                // Example: flags {true, false} give allSelected false, so every parameter becomes
                // active, each is saved, and the label changes to Select None.
                boolean allSelected = isAllMenuItemsSelected();
                TextView tv = (TextView) v;
                tv.setText(allSelected ? R.string.label_select_all : R.string.label_select_none);

                Arrays.fill(mIsMenuItemSelected, !allSelected);

                for(Parameter p : mParameters) {
                    p.setActive(!allSelected);
                    S.daoSession.getParameterDao().update(p);
                }
                mAdapter.reloadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on return from DataFilterParameterActivity so the rows show the new min and max.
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
            // The row id is used as the index into both mParameters and the flag array.
            Parameter p = mParameters.get((int)id);
            p.setActive(!p.getActive());
            S.daoSession.getParameterDao().update(p);
            mIsMenuItemSelected[(int)id] = p.getActive();
            mAdapter.reloadData();
        }
    };

    private boolean isAllMenuItemsSelected() {
        boolean ret = true;
        for (int i=0;i<mIsMenuItemSelected.length;i++) {
            if (!mIsMenuItemSelected[i]) {
                ret = false;
                break;
            }
        }
        return  ret;
    }

    private class DataSource extends BaseTableViewDataSource {
        public int numberOfRowsInSection(TableViewAdapter adapter, int section) {
            return mConfigs.length;
        }

        public View viewForCellAt(TableViewAdapter adapter, final TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = adapter.standardCellViewForPosition(position);
            TextView tv = (TextView) cell.findViewById(R.id.cell_title_textview);
            tv.setText(getString((Integer) mConfigs[position.row][1]));
            final Parameter parameter = mParameters.get(position.row);

            tv = (TextView) cell.findViewById(R.id.cell_detail_textview);
            final String title = getString((Integer) mConfigs[position.row][1]);
            String s = getString((Integer) mConfigs[position.row][2]);
            // Fills the config's detail template with the parameter's current min and max. Text
            // longer than 20 characters is shown at 12sp.
            final String detail = String.format(s, parameter.getMin(), parameter.getMax());
            tv.setText(String.format(s, parameter.getMin(), parameter.getMax()));
            if (detail.length() > 20) {
                tv.setTextSize(12.f);
            }

            ToggleButton tb = (ToggleButton) cell.findViewById(R.id.cell_checkbox);
            tb.setVisibility(View.VISIBLE);

            tb.setChecked(parameter.getActive());

            ImageView iv = (ImageView) cell.findViewById(R.id.cell_accessory_image_view);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.ic_disclosure);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends the parameter id along with the config bounds, step and format, so the
                    // editor can clamp and show values without reading mConfigs.
                    Intent i = new Intent(DataFilterDetailActivity.this, DataFilterParameterActivity.class);
                    i.putExtra("parameterId", parameter.getId());
                    i.putExtra("title", title);
                    i.putExtra("valueMin", (Float)mConfigs[position.row][3]);
                    i.putExtra("valueMax", (Float)mConfigs[position.row][4]);
                    i.putExtra("valueStep", (Float)mConfigs[position.row][5]);
                    i.putExtra("valueFormat", (String)mConfigs[position.row][6]);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
                }
            });

            return cell;
        }
    }
    //
    // end of inner class
    //
}
