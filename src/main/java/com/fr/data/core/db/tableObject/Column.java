package com.fr.data.core.db.tableObject;

/**
 * A column to add to a table: its name, SQL type, size and the value its rows get.
 */
public class Column {

    private final String name;
    private final int type;
    private final ColumnSize columnSize;
    private final Object defaultValue;
    private final boolean nullable;

    public Column(String name, int type, ColumnSize columnSize) {
        this(name, type, columnSize, null, true, false, false);
    }

    /**
     * @param defaultValue the value the rows get, null for none
     * @param primaryKey   whether it is the table's key; the columns added here never are
     * @param autoIncrement whether the database numbers it; the columns added here never are
     */
    public Column(String name, int type, ColumnSize columnSize, Object defaultValue, boolean nullable, boolean primaryKey, boolean autoIncrement) {
        this.name = name;
        this.type = type;
        this.columnSize = columnSize;
        this.defaultValue = defaultValue;
        this.nullable = nullable;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isNullable() {
        return nullable;
    }
}
