package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an SQL query read a page at a time, only the current page held, for a report executed page by
 * page (layered). The pages are read with the page query, its ${formula} places filled with the parameters,
 * or with the query itself where there is none; its row count is counted by the database.
 */
public class LayerPageQueryDBDataModel extends AbstractDataModel {

    private final Connection database;
    private final String sql;
    private final String pageSql;
    private final int rowsPerPage;
    private String[] columnNames;
    private int page = -1;
    private List<Object[]> pageRows = new ArrayList<Object[]>();
    private int rowCount = -1;

    public LayerPageQueryDBDataModel(Connection database, String sql, String pageQuerySql, Parameter[] parameters, int rowsPerPage) {
        this.database = database;
        this.sql = sql;
        this.rowsPerPage = Math.max(1, rowsPerPage);
        if (StringUtils.isBlank(pageQuerySql)) {
            this.pageSql = sql;
        } else {
            Calculator cal = Calculator.createCalculator();
            cal.pushNameSpace(ParameterMapNameSpace.create(parameters));
            this.pageSql = TemplateUtils.renderTpl(cal, pageQuerySql);
        }
    }

    /**
     * Reads the page: the query's rows are skipped up to it, and no more rows than it holds are fetched past it.
     */
    private void loadPage(int index) throws TableDataException {
        if (index == page) {
            return;
        }
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            Statement stmt = conn.createStatement();
            stmt.setMaxRows((index + 1) * rowsPerPage);
            ResultSet rs = stmt.executeQuery(pageSql);
            columnNames = DBDataModel.columnNames(rs);
            List<Object[]> rows = new ArrayList<Object[]>();
            for (int i = 0; rs.next(); i++) {
                if (i >= index * rowsPerPage) {
                    rows.add(DBDataModel.readRow(rs, columnNames.length));
                }
            }
            rs.close();
            stmt.close();
            pageRows = rows;
            page = index;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    public synchronized int getColumnCount() throws TableDataException {
        loadPage(Math.max(page, 0));
        return columnNames.length;
    }

    public synchronized String getColumnName(int columnIndex) throws TableDataException {
        loadPage(Math.max(page, 0));
        return columnNames[columnIndex];
    }

    public synchronized int getRowCount() throws TableDataException {
        if (rowCount < 0) {
            rowCount = DBDataModel.countRows(database, sql);
        }
        return rowCount;
    }

    public synchronized boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < 0) {
            return false;
        }
        loadPage(rowIndex / rowsPerPage);
        return rowIndex % rowsPerPage < pageRows.size();
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return hasRow(rowIndex) ? pageRows.get(rowIndex % rowsPerPage)[columnIndex] : null;
    }

    public synchronized void release() {
        pageRows = new ArrayList<Object[]>();
        page = -1;
    }
}
