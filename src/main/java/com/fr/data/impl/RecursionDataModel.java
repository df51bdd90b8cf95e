package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * The rows of a RecursionTableData: those of its data set, with the columns that make them a tree.
 */
public class RecursionDataModel implements DataModel {

    private final DataModel model;
    private final int markField;
    private final int parentMarkField;

    public RecursionDataModel(DataModel model, int markField, int parentMarkField) {
        this.model = model;
        this.markField = markField;
        this.parentMarkField = parentMarkField;
    }

    public int getMarkField() {
        return markField;
    }

    /**
     * @return the column naming the row above, -1 when there is none
     */
    public int getParentMarkField() {
        return parentMarkField;
    }

    /**
     * @return the mark of the row above the row, null when the data set does not say it
     */
    public String getParentValue(int rowIndex) throws TableDataException {
        Object value = parentMarkField < 0 ? null : model.getValueAt(rowIndex, parentMarkField);
        return value == null ? null : value.toString();
    }

    public int getColumnCount() throws TableDataException {
        return model.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return model.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return model.getRowCount();
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return model.hasRow(rowIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return model.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        model.release();
    }
}
