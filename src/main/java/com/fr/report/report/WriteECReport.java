package com.fr.report.report;

import com.fr.report.cell.WriteCellElement;
import com.fr.stable.ColumnRow;
import com.fr.write.WriteException;

import java.util.List;
import java.util.Map;

/**
 * An executed sheet that is filled in: its cells change and records are appended.
 */
public interface WriteECReport extends ResultECReport {

    WriteCellElement getWriteCellElement(int column, int row);

    /**
     * Appends n copies of the record of the topmost parent of the cell at the place.
     */
    void simpleAppendData(ColumnRow cr, boolean isTail, int n, boolean doRecal) throws WriteException;

    /**
     * @return the template cells of the area filled in whose direction the template leaves open
     */
    List findUnCertainWriteExpandRect();

    /**
     * @return the number of copies of the template cell, counted along its direction or across it
     */
    int getBoxExpandSize(int column, int row, boolean byQuery);

    /**
     * Calculates all formula cells anew, with the parameters.
     */
    void recalculate(Report report, Map env);
}
