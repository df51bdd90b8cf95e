package com.fr.data.impl.storeproc;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A result set of a stored procedure, read into memory.
 */
public class ProcedureDataModel implements DataModel {

    private final List<String> columnNames = new ArrayList<String>();
    private final List<Class> columnClasses = new ArrayList<Class>();
    private final List<Object[]> rows = new ArrayList<Object[]>();

    ProcedureDataModel() {
    }

    /**
     * @param rowCount the rows read at most, all where it is 0
     */
    ProcedureDataModel(ResultSet rs, int rowCount) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columnNames.add(meta.getColumnLabel(i));
            columnClasses.add(Class.forName(meta.getColumnClassName(i)));
        }
        while ((rowCount <= 0 || rows.size() < rowCount) && rs.next()) {
            Object[] row = new Object[columnNames.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int columnIndex) {
        return columnNames.get(columnIndex);
    }

    public int getRowCount() {
        return rows.size();
    }

    public boolean hasRow(int rowIndex) {
        return rowIndex >= 0 && rowIndex < rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }

    public void release() {
    }

    /**
     * Gives the table data the columns and rows of the result set.
     */
    public void trans2TableData(EmbeddedTableData tableData) {
        for (int i = 0; i < columnNames.size(); i++) {
            tableData.addColumn(columnNames.get(i), columnClasses.get(i));
        }
        for (int i = 0; i < rows.size(); i++) {
            tableData.addRow(new ArrayList(Arrays.asList(rows.get(i))));
        }
    }
}
