package com.fr.data.impl;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a data set of a layered report, read the first time they are asked for, with the
 * parameters of the execution running in this thread.
 */
public class LayerDBDataModel extends AbstractDataModel {

    private final Connection database;
    private final String dsName;
    private DataModel model;

    public LayerDBDataModel(Connection database, String dsName) {
        this.database = database;
        this.dsName = dsName;
    }

    private synchronized DataModel model() throws TableDataException {
        if (model == null) {
            TableData tableData = SynchronizedLiveDataModelUtils.getCurrentTableData(dsName);
            if (!(tableData instanceof DBTableData)) {
                throw new TableDataException("No database data set: " + dsName);
            }
            List values = new ArrayList();
            model = new DBDataModel(database, ((DBTableData) tableData).createQuery(SynchronizedLiveDataModelUtils.getCurrentCalculator(), values), values);
        }
        return model;
    }

    public int getColumnCount() throws TableDataException {
        return model().getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return model().getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return model().getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return model().getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        if (model != null) {
            model.release();
        }
    }
}
