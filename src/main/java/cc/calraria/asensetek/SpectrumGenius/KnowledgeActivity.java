/*
 * Lists the help topics defined in the Knowledge table and opens the chosen one in
 * WebBrowserActivity. DataSource shows one row per Knowledge entry, using that entry's title
 * resource. The click listener treats the list position as the same index into Knowledge to find
 * the asset file name and title. Each entry's first element is a string resource id and its second
 * is an asset name, and both the list and the click handler depend on that order.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Show knowledge item list of supported knowledge items.
 */
public class KnowledgeActivity extends BaseActivity
{
    private ListView mListView;
    private String[] mMenuItems;

    /**
     * Pair of title and HTML document to show in the web browser.
     */
    private Object[][] Knowledge = {
            {R.string.label_cct,                        "cct"},
            {R.string.label_duv,                        "sgm_duv"},
            {R.string.label_chromaticityCoordination,   "xy"},
            {R.string.label_sdcm,                       "sdcm"},
            {R.string.label_knowledge_cri,              "cri"},
            {R.string.label_cqs,                        "cqs"},
            {R.string.label_tlciqa,                     "sgm_tlci"},
            {R.string.label_gai,                        "sgm_gai"},
            {R.string.label_tm3015,                     "tm3015"},
            {R.string.label_tm3015rf,                   "tm3015_rf"},
            {R.string.label_tm3015rg,                   "tm3015_rg"},
            {R.string.label_tm3015color_vector,         "tm3015_colorvector"},
            {R.string.label_illuminance,                "lux"},
            {R.string.label_ppfd,                       "sgm_ppfd"},
            {R.string.label_peak,                       "wlP"},
            {R.string.label_dominant,                   "wlD"},
            {R.string.label_purity,                     "purity"},
            {R.string.label_spratio,                    "sgm_spratio"},
            {R.string.label_flicker,                    "flicker"},
            {R.string.label_flicker_percent,            "flicker_percentage"},
            {R.string.label_flicker_index,              "flicker_index"},
            {R.string.label_flicker_frequency,          "flicker_frequency"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_activity_tableview);

        setupBackButton();
        setupTitle(this.getString(R.string.title_activity_knowledge));
        setupHomeButton();

        mListView = (ListView) this.findViewById(R.id.listview);
        // The adapter keeps no field, because the rows never change after they are created.
        mListView.setAdapter(new TableViewAdapter(this, new DataSource()));
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        KnowledgeActivity.this.overridePendingTransition(R.anim.stationary, R.anim.slide_out_to_right);
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Positions outside the table are ignored. Inside it, the position chooses the same
            // Knowledge entry that viewForCellAt used for that row.
            if (position >= 0 && position < Knowledge.length) {
                // The first element is unboxed to look up the title text. The second element is
                // the asset name passed to showKnowledge.
                showKnowledge(Knowledge[position][1].toString(), (String) getResources().getText(((Integer)Knowledge[position][0]).intValue()));
            }
        }
    };

    // Start a web browser to show an HTML file from the APK assets.
    private void showKnowledge(String fileName, String title)
    {
        final Intent myIntent = new Intent(this, WebBrowserActivity.class);
        // The url extra is the path that Util.getAssetFilePath builds from the asset name. The
        // title extra is the row's label.
        myIntent.putExtra("url", Util.getAssetFilePath(this, fileName));
        myIntent.putExtra("title", title);
        this.startActivity(myIntent);
        // Slides in from the left while this screen stays put. WebBrowserActivity's onBackPressed
        // slides it out to the right, as on the other screens.
        KnowledgeActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfRowsInSection(TableViewAdapter tableViewAdapter, int section) {
            // The row count follows the table's length, so adding an entry to Knowledge adds a row
            // without any other change.
            return Knowledge.length;
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableViewAdapter, TableViewCellPosition position, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View cell = tableViewAdapter.standardCellViewForPosition(position);
            TextView buttonTextview = (TextView) cell.findViewById(R.id.cell_title_textview);
            // The row index selects the entry, so rows appear in the same order as the Knowledge
            // array.
            buttonTextview.setText(KnowledgeActivity.this.getResources().getText(((Integer)Knowledge[position.row][0]).intValue()));
            return cell;
        }
    }
}
