package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;

/**
 * A filled report whose records are written to a database.
 */
public interface DMLReport {

    /**
     * Runs the action for each record: each copy of the cells the columns read that the cell at the place, if
     * any, relates to; the calculator reads the cells of the record meanwhile.
     *
     * @return the number of records
     */
    int setCurrentColumnRow(ColumnRow[] columnRows, ColumnRow columnRow, Calculator calculator, DBWritable.Action action, int index) throws Exception;
}
