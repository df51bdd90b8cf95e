package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * A field kept in a column, of the same name unless one is given; a value mapper turns the field's value
 * into the column's and back.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    private final FCValueMapper valueMapper;

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable) {
        this(fieldName, sqlType, fieldName, columnSize, nullable);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable) {
        this(fieldName, sqlType, columnName, columnSize, nullable, null);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable,
                                   FCValueMapper valueMapper) {
        super(fieldName, sqlType, columnName, columnSize, nullable);
        this.valueMapper = valueMapper;
    }

    public Object getColumnValue(Object bean) throws Exception {
        Object value = super.getColumnValue(bean);
        return valueMapper == null ? value : valueMapper.field2Value(value);
    }

    public void setFieldValue(Object bean, Object value) throws Exception {
        super.setFieldValue(bean, valueMapper == null ? value : valueMapper.value2Field(value));
    }
}
