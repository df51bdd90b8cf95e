package com.fr.report.cell;

import com.fr.general.FArray;
import com.fr.stable.FormulaProvider;

import java.util.List;

/**
 * Gives the values of cell elements.
 */
public class CellElementValueConverter {

    private CellElementValueConverter() {
    }

    /**
     * @return the value of a cell element (null for none; the result of a formula), an array of the values of a
     * list of them
     */
    public static Object cellElement2CellValue(Object cells) {
        if (cells instanceof List) {
            FArray values = new FArray();
            for (int i = 0; i < ((List) cells).size(); i++) {
                values.add(cellElement2CellValue(((List) cells).get(i)));
            }
            return values;
        }
        Object value = cells == null ? null : ((CellElement) cells).getValue();
        return value instanceof FormulaProvider ? ((FormulaProvider) value).getResult() : value;
    }
}
