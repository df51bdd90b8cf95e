package com.fr.report.core.execute;

import com.fr.stable.ColumnRow;

/**
 * Appends copies of a record below it, as many rows each as the record takes in the template.
 */
public class DownAppendStrategy extends AppendStrategy {

    public DownAppendStrategy(boolean isTail, int count, FormExecuter engine) {
        super(count);
    }

    public int computeGrowSize(CellRange after, CellRange before) {
        return count * (before.bottom - before.top + 1);
    }

    public ColumnRow[] computeTargetCells(CellRange extent, CellRange base, CellRange after, CellRange before) {
        int height = before.bottom - before.top + 1;
        ColumnRow[] cells = new ColumnRow[count];
        for (int i = 0; i < count; i++) {
            cells[i] = ColumnRow.valueOf(extent.left, after.bottom + 1 + i * height + base.top - before.top);
        }
        return cells;
    }
}
