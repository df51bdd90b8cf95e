package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    /**
     * @return the mark of the row
     */
    public String getId(int rowIndex) throws TableDataException {
        Object value = model.getValueAt(rowIndex, markField);
        return value == null ? null : value.toString();
    }

    public String getParentId(int rowIndex) throws TableDataException {
        return getParentValue(rowIndex);
    }

    /**
     * @return whether a row names the row as the one above it
     */
    public boolean hasChildren(int rowIndex) throws TableDataException {
        String id = getId(rowIndex);
        for (int i = 0; id != null && i < getRowCount(); i++) {
            if (id.equals(getParentValue(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return for each row, the marks of the rows from the top of its tree down to it, followed by nulls up to the
     * depth of the deepest row
     */
    public Object[][] getValuePath() throws TableDataException {
        int count = getRowCount();
        List[] paths = new List[count];
        int depth = 0;
        for (int i = 0; i < count; i++) {
            paths[i] = new ArrayList();
            Set seen = new HashSet();
            for (int row = i; row >= 0 && seen.add(Integer.valueOf(row)); row = rowOf(getParentValue(row))) {
                paths[i].add(0, getId(row));
            }
            depth = Math.max(depth, paths[i].size());
        }
        Object[][] values = new Object[count][depth];
        for (int i = 0; i < count; i++) {
            paths[i].toArray(values[i]);
        }
        return values;
    }

    private int rowOf(String id) throws TableDataException {
        for (int i = 0; id != null && i < getRowCount(); i++) {
            if (id.equals(getId(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return how many of the values are not null
     */
    public static int getNotNullLength(Object[] values) {
        int length = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                length++;
            }
        }
        return length;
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
