package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Some rows of a data model (the rows of a group), in their order; a view that releases nothing.
 */
public class RowsDataModel extends AbstractDataModel {

    private final DataModel model;
    private final int[] rows;

    public RowsDataModel(DataModel model, int[] rows) {
        this.model = model;
        this.rows = rows == null ? new int[0] : rows;
    }

    public int getColumnCount() throws TableDataException {
        return model.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return model.getColumnName(columnIndex);
    }

    public int getRowCount() {
        return rows.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return model.getValueAt(rows[rowIndex], columnIndex);
    }

    public void release() {
    }
}
