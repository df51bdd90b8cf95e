package com.fr.report.core.namespace;

import com.fr.base.Formula;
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
 * Reads the cells of a formula as the values of the cells at those places in the calculator's Report attribute.
 */
public class SimpleCellValueNameSpace extends AbstractNameSpace {

    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    private SimpleCellValueNameSpace() {
    }

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object name, CalculatorProvider provider) {
        Object report = provider.getAttribute(Report.class);
        if (!(name instanceof ColumnRowRange) || !(report instanceof ElementCase)) {
            return null;
        }
        int[] bounds = RangeHelper.getBounds((ColumnRowRange) name);
        List values = new ArrayList();
        for (Iterator it = bounds[0] == Integer.MAX_VALUE ? null : ((ElementCase) report).intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
             it != null && it.hasNext(); ) {
            Object value = ((CellElement) it.next()).getValue();
            values.add(value instanceof Formula ? ((Formula) value).getResult() : value);
        }
        if (values.isEmpty()) {
            return Primitive.NULL;
        }
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }
}
