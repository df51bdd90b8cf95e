package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a data set of a layered report, read a page of rows at a time: the page query (the data set's
 * query when none is given), with its ${} places filled by the parameters as TemplateUtils.renderSql fills them, is
 * cut by LIMIT and OFFSET.
 */
public class LayerPageQueryDBDataModel extends AbstractDataModel {

    private final Connection database;
    private final String dsName;
    private final String pageQuerySql;
    private final Parameter[] parameters;
    private final int rowsPerPage;
    private String sql;
    private final List textValues = new ArrayList();
    private String[] columnNames;
    private int rowCount = -1;
    private final Map<Integer, List<Object[]>> pages = new HashMap<Integer, List<Object[]>>();

    public LayerPageQueryDBDataModel(Connection database, String dsName, String pageQuerySql, Parameter[] parameters, int rowsPerPage) {
        this.database = database;
        this.dsName = dsName;
        this.pageQuerySql = pageQuerySql;
        this.parameters = parameters;
        this.rowsPerPage = Math.max(rowsPerPage, 1);
    }

    private synchronized String sql() throws TableDataException {
        if (sql == null) {
            String query = pageQuerySql;
            if (query == null) {
                TableData tableData = SynchronizedLiveDataModelUtils.getCurrentTableData(dsName);
                if (!(tableData instanceof DBTableData)) {
                    throw new TableDataException("No database data set: " + dsName);
                }
                query = ((DBTableData) tableData).getQuery();
            }
            Calculator calculator = Calculator.createCalculator();
            calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
            sql = TemplateUtils.renderSql(calculator, query, textValues);
        }
        return sql;
    }

    public synchronized int getRowCount() throws TableDataException {
        if (rowCount < 0) {
            List<Object[]> rows = query("SELECT COUNT(*) FROM (" + sql() + ") T", null);
            rowCount = ((Number) rows.get(0)[0]).intValue();
        }
        return rowCount;
    }

    public int getColumnCount() throws TableDataException {
        page(0);
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        page(0);
        return columnNames[columnIndex];
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        List<Object[]> rows = page(rowIndex / rowsPerPage);
        int index = rowIndex % rowsPerPage;
        return index < rows.size() ? rows.get(index)[columnIndex] : null;
    }

    private synchronized List<Object[]> page(int page) throws TableDataException {
        List<Object[]> rows = pages.get(Integer.valueOf(page));
        if (rows == null) {
            rows = query("SELECT * FROM (" + sql() + ") T LIMIT ? OFFSET ?", new int[]{rowsPerPage, page * rowsPerPage});
            pages.put(Integer.valueOf(page), rows);
        }
        return rows;
    }

    private List<Object[]> query(String statement, int[] values) throws TableDataException {
        try {
            java.sql.Connection conn = database.createConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement(statement);
                for (int i = 0; i < textValues.size(); i++) {
                    stmt.setString(i + 1, (String) textValues.get(i));
                }
                for (int i = 0; values != null && i < values.length; i++) {
                    stmt.setInt(textValues.size() + i + 1, values[i]);
                }
                ResultSet rs = stmt.executeQuery();
                ResultSetMetaData meta = rs.getMetaData();
                String[] names = new String[meta.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = meta.getColumnLabel(i + 1);
                }
                List<Object[]> rows = new ArrayList<Object[]>();
                while (rs.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                rs.close();
                stmt.close();
                if (values != null) {
                    columnNames = names;
                }
                return rows;
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    public void release() throws Exception {
        pages.clear();
    }
}
