/*
 * Shows a help menu whose entries come from one of two string arrays, chosen by isGoogleApp().
 * Each entry is its own one-row section. A tap on positions 0 to 3 opens a bundled asset page in
 * WebBrowserActivity, with the entry text as its title. Position 4 opens PurchaseActivity when
 * isGoogleApp() is true and the apps page otherwise, and position 5 opens the apps page. Every
 * opener slides the new screen in from the left and keeps this one in place.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class HelpActivity extends BaseActivity {
    private ListView mListView;
    private String[] mMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tpl_activity_tableview);
        setupBackButton();
        setupTitle(getString(R.string.title_activity_help));
        setupHomeButton();

        Resources res = getResources();

        mListView = (ListView) findViewById(R.id.listview);
        // The same isGoogleApp() check later decides what position 4 opens, so the array chosen
        // here and the click handling stay in step.
        if (isGoogleApp()) {
            mMenuItems = res.getStringArray(R.array.help_activity_menu_items);
        } else {
            mMenuItems = res.getStringArray(R.array.help_activity_menu_items_for_china);
        }
        // The DataSource reads mMenuItems, so the array must be set before the adapter is
        // attached.
        mListView.setAdapter(new TableViewAdapter(this, new DataSource()));
        mListView.setOnItemClickListener(listViewItemClickListener);
    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used directly as the index into mMenuItems and as the switch
            // key, so entry order in each array must follow the cases below.
            String title = mMenuItems[position];
            // A position with no case, such as 6 or above, does nothing.
            switch (position) {
                case 0:
                    showHelp(title);
                    break;
                case 1:
                    showAboutUs(title);
                    break;
                case 2:
                    showContactUs(title);
                    break;
                case 3:
                    showFAQ(title);
                    break;
                case 4:
                    if (isGoogleApp()) {
                        showPurchase();
                    } else {
                        showOtherApps(title);
                    }
                    break;
                case 5:
                    showOtherApps(title);
                    break;
            }
        }
    };

    private class DataSource extends BaseTableViewDataSource {
        @Override
        public int numberOfSections(TableViewAdapter tableView) {
            // Each menu entry gets its own section, so the section count is the array length.
            return mMenuItems.length;
        }

        @Override
        public int numberOfRowsInSection(TableViewAdapter tableView, int section) {
            return 1;
        }

        @Override
        public View viewForCellAt(TableViewAdapter tableView, TableViewCellPosition index, boolean isFirstRowInSection, boolean isLastRowInSection) {
            View standardCell = tableView.standardCellViewForPosition(index);
            TextView textView = (TextView) standardCell.findViewById(R.id.cell_title_textview);
            // The title comes from the section index, because each section holds only row 0.
            textView.setText(mMenuItems[index.section]);
            return standardCell;
        }
    }

    /**
     * Opens the "Instruction" asset page, passing the path Util.getAssetFilePath builds and the
     * menu title as extras named url and title.
     */
    private void showHelp(String title) {
        Intent intent = new Intent(HelpActivity.this, WebBrowserActivity.class);
        intent.putExtra("url", Util.getAssetFilePath(HelpActivity.this, "Instruction"));
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    private void showAboutUs(String title) {
        Intent intent = new Intent(HelpActivity.this, WebBrowserActivity.class);
        intent.putExtra("url", Util.getAssetFilePath(HelpActivity.this, "copyright"));
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Opens the "contact_us" asset page in WebBrowserActivity with the tapped entry as its title.
     */
    private void showContactUs(String title) {
        Intent intent = new Intent(HelpActivity.this, WebBrowserActivity.class);
        intent.putExtra("url", Util.getAssetFilePath(HelpActivity.this, "contact_us"));
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Opens the "faq" asset page in WebBrowserActivity with the tapped entry as its title.
     */
    private void showFAQ(String title) {
        Intent intent = new Intent(HelpActivity.this, WebBrowserActivity.class);
        intent.putExtra("url", Util.getAssetFilePath(HelpActivity.this, "faq"));
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * This is the only opener that passes no extras, so the purchase screen gets no title from the
     * menu.
     */
    private void showPurchase() {
        startActivity(new Intent(HelpActivity.this, PurchaseActivity.class));
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }

    /**
     * Opens the "apps" asset page. Position 5 reaches it, and so does position 4 when
     * isGoogleApp() is false.
     */
    private void showOtherApps(String title) {
        Intent intent = new Intent(HelpActivity.this, WebBrowserActivity.class);
        intent.putExtra("url", Util.getAssetFilePath(HelpActivity.this, "apps"));
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.stationary);
    }
}
