package com.fr.report.core.execute;

import com.fr.stable.ColumnRow;

/**
 * Where the copies of a record appended after it go: the record is the appended cell with its last sons, its
 * cells taking the range before in the template and the range after in the executed sheet.
 */
public abstract class AppendStrategy {

    protected final int count;

    protected AppendStrategy(int count) {
        this.count = count;
    }

    /**
     * @return the number of rows (columns) the appended copies take
     */
    public abstract int computeGrowSize(CellRange after, CellRange before);

    /**
     * @param extent the place of the cell in the executed sheet
     * @param base   the place of its template cell
     * @return the place of each copy of the cell
     */
    public abstract ColumnRow[] computeTargetCells(CellRange extent, CellRange base, CellRange after, CellRange before);
}
