/*
 * Stands in for the row of the maker's copy of iText (com.fr.third.com.lowagie.text.Row): a row of a
 * {@link Table} whose height can be set, in twips (negative: exactly that high).
 */
package com.fr.third.com.lowagie.text;

public class Row {

    private final Table table;
    private final com.lowagie.text.Row row;

    Row(Table table, com.lowagie.text.Row row) {
        this.table = table;
        this.row = row;
    }

    public void setHeight(int height) {
        table.heights.put(row, height);
    }
}
