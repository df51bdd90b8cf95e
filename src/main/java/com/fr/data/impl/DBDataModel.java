package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an SQL query, its ? given the values, all read at the first use; the database connection is closed
 * once they are.
 */
public class DBDataModel extends AbstractDataModel {

    private final Connection database;
    private final String sql;
    private final List values;
    private String[] columnNames;
    private List<Object[]> rows;

    public DBDataModel(Connection database, String sql, List values) {
        this.database = database;
        this.sql = sql;
        this.values = values;
    }

    private synchronized void initData() throws TableDataException {
        if (rows != null) {
            return;
        }
        if (database == null) {
            throw new TableDataException("No database connection for: " + sql);
        }
        try {
            java.sql.Connection conn = database.createConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement(sql);
                for (int i = 0; i < values.size(); i++) {
                    stmt.setString(i + 1, (String) values.get(i));
                }
                ResultSet rs = stmt.executeQuery();
                String[] names = columnNames(rs);
                List<Object[]> list = new ArrayList<Object[]>();
                while (rs.next()) {
                    list.add(readRow(rs, names.length));
                }
                rs.close();
                stmt.close();
                columnNames = names;
                rows = list;
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    private static String[] columnNames(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        String[] names = new String[meta.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = meta.getColumnLabel(i + 1);
        }
        return names;
    }

    private static Object[] readRow(ResultSet rs, int columnCount) throws SQLException {
        Object[] row = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            row[i] = rs.getObject(i + 1);
        }
        return row;
    }

    public int getColumnCount() throws TableDataException {
        initData();
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        initData();
        return columnNames[columnIndex];
    }

    public int getRowCount() throws TableDataException {
        initData();
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        return rows.get(rowIndex)[columnIndex];
    }

    public void release() throws Exception {
        rows = null;
    }
}
