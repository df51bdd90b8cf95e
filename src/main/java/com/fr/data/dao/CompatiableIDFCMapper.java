package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * A field holding an object that is kept in a table of its own: the column keeps the object's id. Read from
 * the column, the field holds an object of the class with only that id, which the session then loads whole.
 */
public class CompatiableIDFCMapper extends FieldColumnMapper {

    private final Class valueClass;

    public CompatiableIDFCMapper(Class valueClass, String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable) {
        super(fieldName, sqlType, columnName, columnSize, nullable);
        this.valueClass = valueClass;
    }

    public Class getValueClass() {
        return valueClass;
    }

    /**
     * @return the object the field holds
     */
    public Object getValue(Object bean) throws Exception {
        return super.getColumnValue(bean);
    }

    public void setValue(Object bean, Object value) throws Exception {
        super.setFieldValue(bean, value);
    }

    /**
     * @return the id of the object the field holds, null when it holds none
     */
    public Object getColumnValue(Object bean) throws Exception {
        Object value = getValue(bean);
        return value == null ? null : valueClass.getMethod("getId").invoke(value);
    }

    /**
     * An id below 0 stands for no object.
     */
    public void setFieldValue(Object bean, Object value) throws Exception {
        Object object = null;
        if (value != null && ((Number) value).longValue() >= 0) {
            object = valueClass.newInstance();
            valueClass.getMethod("setId", long.class).invoke(object, Long.valueOf(((Number) value).longValue()));
        }
        setValue(bean, object);
    }
}
