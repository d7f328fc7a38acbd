package cc.calraria.asensetek.SpectrumGenius;

/**
 * A cell's place in a TableViewAdapter: its section and its row in that section. Row -1 is the
 * section's header.
 */
public class TableViewCellPosition {
    public int section;
    public int row;

    public TableViewCellPosition(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
