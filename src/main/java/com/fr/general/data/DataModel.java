package com.fr.general.data;

/**
 * The rows and columns that a data set gives when it is run.
 */
public interface DataModel {

    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    /**
     * @return whether the data has a row of that index (read as far as that row, where rows are read lazily)
     */
    boolean hasRow(int rowIndex) throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * Frees what the data holds (its database connection).
     */
    void release() throws Exception;
}
