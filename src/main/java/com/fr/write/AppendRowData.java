package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * What an append did: the cell it appended after, the number of rows (columns) it added, in which direction
 * (0 down, 1 right), and the first cell of a control the copies hold.
 */
public class AppendRowData {

    private ColumnRow appendCell;
    private ColumnRow feCell;
    private int insertRowCount;
    private int director;

    public ColumnRow getAppendCell() {
        return appendCell;
    }

    public void setAppendCell(ColumnRow appendCell) {
        this.appendCell = appendCell;
    }

    public ColumnRow getFeCell() {
        return feCell;
    }

    public void setFeCell(ColumnRow feCell) {
        this.feCell = feCell;
    }

    public int getInsertRowCount() {
        return insertRowCount;
    }

    public void setInsertRowCount(int insertRowCount) {
        this.insertRowCount = insertRowCount;
    }

    public void setDirector(int director) {
        this.director = director;
    }
}
