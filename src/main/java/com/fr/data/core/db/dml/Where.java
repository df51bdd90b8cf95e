package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Columns each equal to a value, joined by AND; the values are statement parameters.
 */
public class Where {

    private final List<String> columns = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object> values = new ArrayList<Object>();

    public void addColumn(String column, Object value) {
        addColumn(column, 0, 0, value);
    }

    /**
     * @param type the column's SQL type (java.sql.Types), 0 where it isn't known
     * @param op the comparison: 0, equality, the one used
     */
    public void addColumn(String column, int type, int op, Object value) {
        columns.add(column);
        types.add(Integer.valueOf(type));
        values.add(value);
    }

    public String toSQL(Dialect dialect) {
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i == 0 ? "" : " AND ").append(dialect.column2SQL(columns.get(i))).append(" = ?");
        }
        return sb.toString();
    }

    /**
     * Sets the values as the statement's parameters, from the first index on.
     */
    public void applyValues(PreparedStatement stmt, int firstIndex) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            int type = types.get(i).intValue();
            if (type == 0) {
                stmt.setObject(firstIndex + i, values.get(i));
            } else {
                stmt.setObject(firstIndex + i, values.get(i), type);
            }
        }
    }
}
