package com.fr.report.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * Helpers for formulas of cells.
 */
public class ScriptUtils {

    private ScriptUtils() {
    }

    /**
     * @return the value of the formula calculated as the cell's, null when it fails
     */
    /**
     * @return the value of the formula at the calculator's current cell
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        return executeNormalFormula(calculator, formula, (ColumnRow) calculator.getAttribute(ColumnRow.class));
    }

    public static Object executeNormalFormula(Calculator calculator, Formula formula, ColumnRow columnRow) {
        Object old = calculator.getAttribute(ColumnRow.class);
        calculator.setAttribute(ColumnRow.class, columnRow);
        try {
            return calculator.evalValue(formula.getContent());
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("error happens at calculating formula\ncell is " + columnRow
                    + "\nformula expression is " + formula.getContent() + "\nerror message is " + e.getMessage(), e);
            return null;
        } finally {
            calculator.setAttribute(ColumnRow.class, old);
        }
    }
}
