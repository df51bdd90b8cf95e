package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A cell written in a formula, as A1.
 */
public class ColumnRowLiteral {

    private final ColumnRow columnRow;

    public ColumnRowLiteral(ColumnRow columnRow) {
        this.columnRow = columnRow;
    }

    public ColumnRow getTargetColumnRow() {
        return columnRow;
    }

    public String toString() {
        return columnRow.toString();
    }
}
