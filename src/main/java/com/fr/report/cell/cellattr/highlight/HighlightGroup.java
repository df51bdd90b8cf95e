package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;

import java.io.Serializable;

/**
 * The conditional looks of a cell.
 */
public interface HighlightGroup extends Serializable {

    /**
     * Gives the cell the looks whose conditions hold.
     */
    void execute(CellElement cell, Calculator calculator);

    /**
     * @return the names of the parameters the conditions read
     */
    String[] dependence(CalculatorProvider calculator);
}
