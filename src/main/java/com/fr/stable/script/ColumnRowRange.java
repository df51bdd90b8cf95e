package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A cell (A1) or a range of cells (A1:B3) written in a formula; a single cell has no "to".
 */
public class ColumnRowRange extends Atom {

    private final ColumnRowLiteral from;
    private final ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    public static ColumnRowRange columnRow2Range(ColumnRow columnRow) {
        return new ColumnRowRange(new ColumnRowLiteral(columnRow), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    public String toString() {
        return to == null ? from.toString() : from + ":" + to;
    }
}
