package com.fr.report.core;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the cells that a name of cells (A1, A1:B3) stands for in a sheet.
 */
public class SimpleColumnRowNameSpace {

    private SimpleColumnRowNameSpace() {
    }

    /**
     * @return the cell element of a single cell (null where there is none), the list of the cell elements of a
     * range, row by row
     */
    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase elementCase) {
        ColumnRow from = range.getFrom().getTargetColumnRow();
        if (range.getTo() == null) {
            return elementCase.getCellElement(from.getColumn(), from.getRow());
        }
        ColumnRow to = range.getTo().getTargetColumnRow();
        List cells = new ArrayList();
        for (int row = Math.min(from.getRow(), to.getRow()); row <= Math.max(from.getRow(), to.getRow()); row++) {
            for (int column = Math.min(from.getColumn(), to.getColumn()); column <= Math.max(from.getColumn(), to.getColumn()); column++) {
                cells.add(elementCase.getCellElement(column, row));
            }
        }
        return cells;
    }
}
