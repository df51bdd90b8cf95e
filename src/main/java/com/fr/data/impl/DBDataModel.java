package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an SQL query, all read at the first use; the database connection is closed once they are.
 */
public class DBDataModel extends AbstractDataModel {

    private final Connection database;
    private final String sql;
    private String[] columnNames;
    private List<Object[]> rows;

    public DBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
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
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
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
