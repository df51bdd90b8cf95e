package com.fr.report.core.execute;

import com.fr.stable.ColumnRow;

/**
 * Appends copies of a record to its right, as many columns each as the record takes in the template.
 */
public class RightAppendStrategy extends AppendStrategy {

    public RightAppendStrategy(boolean isTail, int count, FormExecuter engine) {
        super(count);
    }

    public int computeGrowSize(CellRange after, CellRange before) {
        return count * (before.right - before.left + 1);
    }

    public ColumnRow[] computeTargetCells(CellRange extent, CellRange base, CellRange after, CellRange before) {
        int width = before.right - before.left + 1;
        ColumnRow[] cells = new ColumnRow[count];
        for (int i = 0; i < count; i++) {
            cells[i] = ColumnRow.valueOf(after.right + 1 + i * width + base.left - before.left, extent.top);
        }
        return cells;
    }
}
