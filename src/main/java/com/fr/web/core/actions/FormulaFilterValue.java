package com.fr.web.core.actions;

import com.fr.base.Formula;

/**
 * The value of a filter item that a formula gives.
 */
public class FormulaFilterValue {

    private final Formula formula;

    public FormulaFilterValue(Formula formula) {
        this.formula = formula;
    }

    public Formula getFormula() {
        return formula;
    }
}
