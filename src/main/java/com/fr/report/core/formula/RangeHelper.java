package com.fr.report.core.formula;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

/**
 * The cells that a range of a formula covers.
 */
public class RangeHelper {

    private RangeHelper() {
    }

    /**
     * @return {column, row, column span, row span} of the range, whichever corners it was written from;
     * {Integer.MAX_VALUE, ...} when it holds no valid cell
     */
    public static int[] getBounds(ColumnRowRange range) {
        ColumnRow from = range.getFrom() == null ? null : range.getFrom().getTargetColumnRow();
        ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
        if (!ColumnRow.validate(from) || !ColumnRow.validate(to)) {
            return new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0};
        }
        int column = Math.min(from.getColumn(), to.getColumn());
        int row = Math.min(from.getRow(), to.getRow());
        return new int[]{column, row, Math.max(from.getColumn(), to.getColumn()) - column + 1,
                Math.max(from.getRow(), to.getRow()) - row + 1};
    }
}
