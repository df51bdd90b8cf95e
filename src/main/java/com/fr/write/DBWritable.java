package com.fr.write;

import com.fr.script.Calculator;

/**
 * What writes the records of a filled report to a database.
 */
public interface DBWritable {

    /**
     * What is done for each record of the report.
     */
    interface Action {

        /**
         * @param index the record
         * @param ri    the index of the cell group the values are read from, -1 for none
         */
        void run(int index, Calculator calculator, int ri) throws Exception;

        /**
         * @return whether the action reads the state of the record's cells (inserted, updated, deleted)
         */
        boolean isDynamic();
    }
}
