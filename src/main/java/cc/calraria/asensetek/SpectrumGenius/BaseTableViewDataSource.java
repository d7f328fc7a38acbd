package cc.calraria.asensetek.SpectrumGenius;

import android.view.View;

/**
 * Supplies a TableViewAdapter with its sections and cells. By default there is one section, no
 * section titles (so no header rows) and no items.
 */
public abstract class BaseTableViewDataSource {

    public int numberOfSections(TableViewAdapter adapter) {
        return 1;
    }

    public abstract int numberOfRowsInSection(TableViewAdapter adapter, int section);

    public String titleForSection(TableViewAdapter adapter, int section) {
        return null;
    }

    public abstract View viewForCellAt(TableViewAdapter adapter, TableViewCellPosition pos, boolean isFirstRowInSection, boolean isLastRowInSection);

    public Object itemForCellAt(TableViewAdapter adapter, TableViewCellPosition pos) {
        return null;
    }
}
