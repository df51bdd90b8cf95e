package com.fr.report.core.namespace;

import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.core.formula.RangeHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gives a cell reference (A1, A1:B3) the values of those cells of the report that the calculator holds under
 * Report.class: the value of one cell, an FArray of several.
 */
public class SimpleCellValueNameSpace extends AbstractNameSpace {

    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    private SimpleCellValueNameSpace() {
    }

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        Object report = calculator.getAttribute(Report.class);
        if (!(name instanceof ColumnRowRange) || !(report instanceof ElementCase)) {
            return null;
        }
        int[] bounds = RangeHelper.getBounds((ColumnRowRange) name);
        if (bounds[0] == Integer.MAX_VALUE) {
            return Primitive.NULL;
        }
        List values = new ArrayList();
        for (Iterator it = ((ElementCase) report).intersect(bounds[0], bounds[1], bounds[2], bounds[3]); it.hasNext(); ) {
            values.add(((CellElement) it.next()).getValue());
        }
        if (values.isEmpty()) {
            return Primitive.NULL;
        }
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }
}
