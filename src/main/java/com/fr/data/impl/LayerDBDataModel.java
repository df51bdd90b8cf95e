package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an SQL query read as far as they are asked for, for a report executed page by page (layered).
 * The query stays open until the rows are all read or the model is released; its row count is counted
 * by the database.
 */
public class LayerDBDataModel extends AbstractDataModel {

    private final Connection database;
    private final String sql;
    private java.sql.Connection conn;
    private Statement stmt;
    private ResultSet rs;
    private String[] columnNames;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int rowCount = -1;

    public LayerDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    private void open() throws TableDataException {
        if (columnNames != null) {
            return;
        }
        try {
            conn = database.createConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            columnNames = DBDataModel.columnNames(rs);
        } catch (Exception e) {
            close();
            throw new TableDataException(e.getMessage(), e);
        }
    }

    private void close() {
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(stmt);
        DBUtils.closeConnection(conn);
        rs = null;
        stmt = null;
        conn = null;
    }

    public synchronized int getColumnCount() throws TableDataException {
        open();
        return columnNames.length;
    }

    public synchronized String getColumnName(int columnIndex) throws TableDataException {
        open();
        return columnNames[columnIndex];
    }

    public synchronized int getRowCount() throws TableDataException {
        if (rowCount < 0) {
            rowCount = DBDataModel.countRows(database, sql);
        }
        return rowCount;
    }

    public synchronized boolean hasRow(int rowIndex) throws TableDataException {
        open();
        try {
            while (rows.size() <= rowIndex && rs != null) {
                if (rs.next()) {
                    rows.add(DBDataModel.readRow(rs, columnNames.length));
                } else {
                    close();
                }
            }
        } catch (SQLException e) {
            close();
            throw new TableDataException(e.getMessage(), e);
        }
        return rowIndex >= 0 && rowIndex < rows.size();
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return hasRow(rowIndex) ? rows.get(rowIndex)[columnIndex] : null;
    }

    public synchronized void release() {
        close();
        rows.clear();
        columnNames = null;
    }
}
