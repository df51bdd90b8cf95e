package com.fr.form.data;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * A value bound to the first row of a column of a data set: the template's data set of the name, else the server's.
 */
public class DataBinding {

    private final String dataSourceName;
    private final String dataBindingKey;

    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * @return the binding written as "data set,column"
     */
    public static DataBinding String2DataBinding(String text) {
        String[] parts = text.split(",");
        return new DataBinding(parts[0].trim(), parts.length > 1 ? parts[1].trim() : null);
    }

    /**
     * @return the value of the column in the first row, null when there is none
     */
    public Object getValue(Calculator cal) {
        TableDataSource source = (TableDataSource) cal.getAttribute(TableDataSource.class);
        TableData tableData = source == null ? null : source.getTableData(dataSourceName);
        if (tableData == null) {
            tableData = DatasourceManager.getInstance().getTableData(dataSourceName);
        }
        if (tableData == null) {
            return null;
        }
        DataModel model = tableData.createDataModel(cal);
        try {
            for (int c = 0; c < model.getColumnCount(); c++) {
                if (model.getColumnName(c).equalsIgnoreCase(dataBindingKey)) {
                    return model.getRowCount() > 0 ? model.getValueAt(0, c) : null;
                }
            }
            return null;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            try {
                model.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
