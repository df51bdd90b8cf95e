package com.fr.report.core.layer;

/**
 * The kinds of cell cases of executed sheets.
 */
public class CellCaseTypes {

    private CellCaseTypes() {
    }

    /**
     * The cells of an executed sheet laid out in rows and columns that each come from a row or column of the template.
     */
    public interface RowColumnLayout {

        /**
         * @return the template row the row comes from, which decides whether it repeats on each page
         */
        int getRowRepeatValue(int row);
    }
}
