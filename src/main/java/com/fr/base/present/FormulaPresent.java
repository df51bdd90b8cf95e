package com.fr.base.present;

/**
 * A presentation that shows the value of a formula of the cell's value ($$$).
 */
public interface FormulaPresent extends Present {

    /**
     * @return the formula, its text
     */
    String getFormulaContent();
}
