package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * A field kept in a column of the same name.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable) {
        super(fieldName, sqlType, fieldName, columnSize, nullable);
    }
}
