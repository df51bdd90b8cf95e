package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Helpers over data models.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * @return the index of the column of that name, compared ignoring case; -1 when there is none
     */
    public static int getColumnIndexByName(DataModel model, String name) throws TableDataException {
        for (int i = 0, count = model.getColumnCount(); i < count; i++) {
            if (ComparatorUtils.equalsIgnoreCase(model.getColumnName(i), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the value, null where the data has none there or can't be read
     */
    public static Object getTableDataValue(DataModel model, int row, int column) {
        try {
            return column < 0 || !model.hasRow(row) ? null : model.getValueAt(row, column);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the name that formulas give the function of that class: SumFunction → SUM
     */
    public static String getFunctionDisplayName(String functionClassName) {
        String name = functionClassName.substring(functionClassName.lastIndexOf('.') + 1);
        return (name.endsWith("Function") ? name.substring(0, name.length() - "Function".length()) : name).toUpperCase();
    }

    public static String createSelectSQL(Table table, Dialect dialect) {
        return createSelectSQL(table, null, dialect);
    }

    /**
     * @param columnNames the columns to select, null for all
     */
    public static String createSelectSQL(Table table, String[] columnNames, Dialect dialect) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; columnNames != null && i < columnNames.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(dialect.column2SQL(columnNames[i]));
        }
        return sb.append(columnNames == null ? "*" : "").append(" FROM ").append(table.toStatementSQLString(dialect)).toString();
    }
}
