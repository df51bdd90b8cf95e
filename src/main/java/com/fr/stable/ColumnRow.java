package com.fr.stable;

/**
 * The place of a cell: a column and a row, both from 0; written as A1.
 */
public class ColumnRow implements ColumnRowRelated {

    private static final ColumnRow ERROR = new ColumnRow(-1, -1);

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * @param columnRow a place written as A1, $A$1 allowed
     * @return the place, ERROR when the text is no place
     */
    public static ColumnRow valueOf(String columnRow) {
        if (columnRow == null) {
            return ERROR;
        }
        String text = columnRow.replace("$", "").trim().toUpperCase();
        int i = 0;
        int column = 0;
        while (i < text.length() && text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') {
            column = column * 26 + (text.charAt(i) - 'A' + 1);
            i++;
        }
        if (i == 0 || i == text.length()) {
            return ERROR;
        }
        try {
            int row = Integer.parseInt(text.substring(i));
            return row < 1 ? ERROR : new ColumnRow(column - 1, row - 1);
        } catch (NumberFormatException e) {
            return ERROR;
        }
    }

    /**
     * @return whether the place is a cell of a sheet
     */
    public static boolean validate(ColumnRow columnRow) {
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * @return the letters of a column from 0: A, B, ..., Z, AA
     */
    private static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    /**
     * @return the cell itself
     */
    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    /**
     * @return the name under which a submit job reads whether the record inserted, updated or deleted the cell
     */
    public String stateDescription() {
        return toString() + "_STATE";
    }

    public String toString() {
        return validate(this) ? columnName(column) + (row + 1) : "";
    }
}
