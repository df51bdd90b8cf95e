package com.fr.report.core.A;

import com.fr.report.core.formula.RangeHelper;
import com.fr.stable.script.ColumnRowRange;

/**
 * The bounds of a range of a formula, as RangeHelper.getBounds gives them.
 */
public class d {

    private d() {
    }

    public static int[] A(ColumnRowRange range) {
        return RangeHelper.getBounds(range);
    }
}
