package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.report.core.formula.RangeHelper;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.List;

/**
 * What a statement refers to.
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * @return each cell of the current sheet that the cells and ranges of the statement cover
     * @throws ANTLRException when the statement can't be read
     */
    public static ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        ColumnRowRange[] ranges;
        try {
            ranges = Calculator.relatedColumnRowRangeArray(statement);
        } catch (UtilEvalError e) {
            throw new ANTLRException(e.getMessage());
        }
        List cells = new ArrayList();
        for (int i = 0; i < ranges.length; i++) {
            int[] bounds = RangeHelper.getBounds(ranges[i]);
            for (int c = 0; bounds[0] != Integer.MAX_VALUE && c < bounds[2]; c++) {
                for (int r = 0; r < bounds[3]; r++) {
                    cells.add(ColumnRow.valueOf(bounds[0] + c, bounds[1] + r));
                }
            }
        }
        return (ColumnRow[]) cells.toArray(new ColumnRow[cells.size()]);
    }
}
