package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.Date;

/**
 * Maps a field of a class to a column of its table.
 */
public abstract class FieldColumnMapper {

    private final String fieldName;
    private final int sqlType;
    private final String columnName;
    private final ColumnSize columnSize;
    private final boolean nullable;

    protected FieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.nullable = nullable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isPrimaryKey() {
        return false;
    }

    /**
     * @return the column in a create table statement
     */
    public String createColumnSQL() {
        return ObjectTableMapper.quote(columnName) + " " + typeSQL() + (nullable ? "" : " NOT NULL");
    }

    protected String typeSQL() {
        switch (sqlType) {
            case Types.VARCHAR:
            case Types.CHAR:
                return (sqlType == Types.CHAR ? "CHAR(" : "VARCHAR(") + columnSize.getSize() + ")";
            case Types.BOOLEAN:
            case Types.BIT:
                return "BOOLEAN";
            case Types.TIMESTAMP:
            case Types.DATE:
                return "TIMESTAMP";
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.SMALLINT:
                return "INTEGER";
            case Types.DOUBLE:
            case Types.FLOAT:
                return "DOUBLE";
            case Types.CLOB:
                return "CLOB";
            default:
                return "BIGINT";
        }
    }

    /**
     * @return the value of the field in the object, as the column keeps it
     */
    public Object getColumnValue(Object bean) throws Exception {
        Object value = field(bean.getClass()).get(bean);
        return value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()) : value;
    }

    /**
     * Sets the field of the object from a column value.
     */
    public void setFieldValue(Object bean, Object value) throws Exception {
        Field field = field(bean.getClass());
        field.set(bean, convert(value, field.getType()));
    }

    static Object convert(Object value, Class type) {
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? Boolean.FALSE : convert(Integer.valueOf(0), type);
        }
        if ((type == long.class || type == Long.class) && value instanceof Number) {
            return Long.valueOf(((Number) value).longValue());
        }
        if ((type == int.class || type == Integer.class) && value instanceof Number) {
            return Integer.valueOf(((Number) value).intValue());
        }
        if ((type == double.class || type == Double.class) && value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (type == Date.class && value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (type == String.class) {
            return value.toString();
        }
        return value;
    }

    private Field field(Class clazz) throws NoSuchFieldException {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
    }
}
