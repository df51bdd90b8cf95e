package com.fr.report.worksheet;

import com.fr.report.core.execute.CellDependency;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;

import java.util.List;
import java.util.Map;

/**
 * An executed sheet whose formula cells are calculated again when the cells they read change.
 */
public interface CalculatableReport {

    /**
     * @return the dependencies of the cell at the place, null for none
     */
    CellDependency getFormulaRelation(ColumnRow cr);

    /**
     * Gives the cell at the place the new value and calculates the formula cells that depend on it.
     *
     * @return the cells calculated, the cell itself last when its new value is a formula
     */
    List recalculateCertainCell(ColumnRow cr, Object newValue, Map tableDataMap) throws Exception;

    /**
     * Calculates all formula cells anew, with the parameters.
     */
    void recalculate(Report report, Map env);

    /**
     * @return the cells calculated when changeResult, else null
     */
    List recalculate(Report report, Map env, boolean changeResult);
}
