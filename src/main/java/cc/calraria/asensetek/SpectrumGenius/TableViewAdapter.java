/*
 * Turns a BaseTableViewDataSource's sections and rows into the flat position list a ListView
 * needs. reloadData copies each section's row count and title into arrays. getCount, getItem and
 * getView then map a flat position back to a section and row through getCellPositionForPosition. A
 * section with a non-null title gets one header row ahead of its cells. The standard and
 * comparison cell builders are for data sources to call from viewForCellAt.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TableViewAdapter extends BaseAdapter {
    /**
     * Row value that marks a section's header row, never a real cell.
     */
    private static final int SECTION_TITLE_MAGIC_ROW_NUM = -1;
    
    private LayoutInflater mInflater;
    private Context mCtx;

    /**
     * Snapshot taken by reloadData; changes in the data source are not seen until reloadData runs
     * again.
     */
    private int[] mNumberOfRows;
    private String[] mSectionTitles;
    
    private BaseTableViewDataSource mSource = null;
    
    public TableViewAdapter(Context ctx, BaseTableViewDataSource source) {
        mSource = source;
        mCtx = ctx;
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        reloadData();
    }
        
    /**
     * With no data source the arrays stay null, so getCount returns 0 and getItem returns null.
     * The context given to the constructor must be an Activity, because of the cast below.
     */
    public void reloadData() {
        if ( mSource == null ) return;
        
        int numberOfSections = mSource.numberOfSections(this);
        mNumberOfRows = new int[numberOfSections];
        mSectionTitles = new String[numberOfSections];
        
        for ( int i=0 ; i<mNumberOfRows.length ; i++ ) {
            mNumberOfRows[i] = mSource.numberOfRowsInSection(this, i);
            mSectionTitles[i] = mSource.titleForSection(this, i);
        }
        
        ((Activity)mCtx).runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public int getCount() {
        if ( mNumberOfRows == null ) return 0;
        
        int sum = 0;
        
        for ( int i=0 ; i<mNumberOfRows.length ; i++ ) {
            // Each section counts its rows plus one for a title. Rows {2, 3} with titles {"A",
            // null} give 1+2+3 = 6.
            sum += mNumberOfRows[i] + (mSectionTitles[i] != null ? 1 : 0);
        }
        
        return sum;
    }

    @Override
    public Object getItem(int position) {
        if ( mNumberOfRows == null ) return null;
            
        TableViewCellPosition pos = this.getCellPositionForPosition(position);
        
        if ( pos != null ) {
            if ( pos.row == SECTION_TITLE_MAGIC_ROW_NUM ) {
                return mSectionTitles[pos.section];
            } else {
                return mSource.itemForCellAt(this, pos);
            }
        }
        
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, so a click listener can treat id like a position, header
        // rows included.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ( mSource == null )  return null;
	    
        TableViewCellPosition pos = this.getCellPositionForPosition(position);
        
        if ( pos != null ) {
            if ( pos.row == SECTION_TITLE_MAGIC_ROW_NUM ) {
                TextView headerView = (TextView)mInflater.inflate(R.layout.section_header, null);
                headerView.setText(mSectionTitles[pos.section]);
                
                return headerView;
            } else {
                boolean isFirst = (pos.row == 0);
                // isFirst and isLast are both true for a one-row section.
                boolean isLast = (pos.row == mNumberOfRows[pos.section] - 1);
                
                return mSource.viewForCellAt(this, pos, isFirst, isLast);
            }
        }
        
        return null;
    }
    
    /**
     * Builds a list_row cell whose background and 10dp padding show where the row sits in its
     * group: top, single, or bottom. Header positions give null.
     */
    public View standardCellViewForPosition(TableViewCellPosition pos) {
        if ( pos.row == SECTION_TITLE_MAGIC_ROW_NUM )    return null;

        boolean isFirst = (pos.row == 0);
        boolean isLast  = (pos.row == mNumberOfRows[pos.section] - 1);

        Resources r = mCtx.getResources();
        float scale = r.getDisplayMetrics().density;
        
        // Density converts 10dp to pixels; on a density-2.0 screen the padding is 20 px.
        int paddingInPixels = (int)(10 * scale);
        
        View v = mInflater.inflate(R.layout.list_row, null);
        RelativeLayout cellpaddinglayout = (RelativeLayout)v.findViewById(R.id.cell_padding_layout);
        LinearLayout contentlayout = (LinearLayout)v.findViewById(R.id.cell_content_layout);
        
        
        if ( isFirst && !isLast ) {
            contentlayout.setBackground(r.getDrawable(R.drawable.grouped_cell_t));
            // Under a header the top padding is dropped, so the first cell sits right under its
            // title.
            if ( mSectionTitles[pos.section] != null ) {
                cellpaddinglayout.setPadding(paddingInPixels, 0, paddingInPixels, 0);
            } else {
                cellpaddinglayout.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, 0);
            }
        } else if ( isFirst && isLast ) {
            contentlayout.setBackground(r.getDrawable(R.drawable.grouped_cell_tb));
            if ( mSectionTitles[pos.section] != null ) {
                cellpaddinglayout.setPadding(paddingInPixels, 0, paddingInPixels, paddingInPixels);
            } else {
                cellpaddinglayout.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
            }
        } else if ( !isFirst && isLast ) {
            contentlayout.setBackground(r.getDrawable(R.drawable.grouped_cell_b));
            cellpaddinglayout.setPadding(paddingInPixels, 0, paddingInPixels, paddingInPixels);
        }
        
        return v;
    }
    
    public View comparisonCellViewForPosition(TableViewCellPosition pos) {
        if ( pos.row == SECTION_TITLE_MAGIC_ROW_NUM )    return null;
     
        return mInflater.inflate(R.layout.comparison_list_row, null);
    }
    
    /**
     * Walks the sections, using up one position for a title and then the section's rows. With rows
     * {2, 3} and titles {"A", null}: 0 gives (0, header), 3 gives (1, 0), and 6 or more gives
     * null. reloadData must have run first, since mNumberOfRows is read without a null check.
     */
    public TableViewCellPosition getCellPositionForPosition(int position) {
        
        for ( int j=0 ; j<mNumberOfRows.length ; j++ ) {
            if ( mSectionTitles[j] != null ) {
                if ( position == 0 )    return new TableViewCellPosition(j, SECTION_TITLE_MAGIC_ROW_NUM);
                
                position--;
            }
            
            if ( position < mNumberOfRows[j] ) {
                return new TableViewCellPosition(j, position);
            } else {
                position -= mNumberOfRows[j];
            }
        }
        
        return null;
    }
    
}
