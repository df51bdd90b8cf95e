package com.fr.data.core.db;

/**
 * The name and SQL type (java.sql.Types) of a column of a query.
 */
public class ColumnInformation {

    private final String columnName;
    private final int columnType;

    public ColumnInformation(String columnName, int columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }
}
