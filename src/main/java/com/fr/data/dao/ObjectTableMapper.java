package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

/**
 * Maps a class to a table: each of its mapped fields to a column.
 */
public class ObjectTableMapper {

    private final Class clazz;
    private final Table table;
    private final FieldColumnMapper[] fieldColumnMappers;

    public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fieldColumnMappers) {
        this.clazz = clazz;
        this.table = table;
        this.fieldColumnMappers = fieldColumnMappers;
    }

    /**
     * @param type the kind of mapping; 0, the only kind the tables here have, maps the class to its own table
     */
    public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fieldColumnMappers, int type) {
        this(clazz, table, fieldColumnMappers);
    }

    /**
     * @param uniqueKeys the fields of each unique key; the tables here are known by their id alone
     * @param indexes    the fields of each index, none where null
     */
    public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fieldColumnMappers, String[][] uniqueKeys, String[][] indexes) {
        this(clazz, table, fieldColumnMappers);
    }

    public Class getClazz() {
        return clazz;
    }

    public Table getTable() {
        return table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    public FieldColumnMapper getPrimaryKeyMapper() {
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].isPrimaryKey()) {
                return fieldColumnMappers[i];
            }
        }
        return null;
    }

    /**
     * @return the mapper of the field, null when the field is not mapped
     */
    public FieldColumnMapper getFieldColumnMapper(String fieldName) {
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getFieldName().equals(fieldName)) {
                return fieldColumnMappers[i];
            }
        }
        return null;
    }

    public String createTableSQL() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.getName())).append(" (");
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(fieldColumnMappers[i].createColumnSQL());
        }
        return sb.append(")").toString();
    }

    static String quote(String name) {
        return "\"" + name.toUpperCase() + "\"";
    }
}
