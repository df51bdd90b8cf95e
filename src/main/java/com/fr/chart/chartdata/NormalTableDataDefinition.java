package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A definition of the usual chart data from a data set: the categories are the values of a column; the
 * subclasses say which series its rows add to.
 */
public abstract class NormalTableDataDefinition extends TableDataDefinition {

    private String categoryName = "";

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Groups the values of the rows: row i adds values[i] to series seriesNames[i] at its category. Categories
     * and series come in the order they first appear; each cell is summed up by the function.
     */
    protected NormalChartData createData(DataModel model, Object[] seriesNames, String valueColumn, DataFunction function)
            throws TableDataException {
        List categories = new ArrayList();
        List series = new ArrayList();
        List cells = new ArrayList();
        int categoryColumn = DataCoreUtils.getColumnIndexByName(model, categoryName);
        int column = DataCoreUtils.getColumnIndexByName(model, valueColumn);
        for (int row = 0; categoryColumn >= 0 && column >= 0 && model.hasRow(row); row++) {
            Object category = model.getValueAt(row, categoryColumn);
            if (!categories.contains(category)) {
                categories.add(category);
            }
            Object name = seriesNames[row];
            if (!series.contains(name)) {
                series.add(name);
                cells.add(new ArrayList());
            }
            List row4Series = (List) cells.get(series.indexOf(name));
            int index = categories.indexOf(category);
            while (row4Series.size() <= index) {
                row4Series.add(null);
            }
            if (row4Series.get(index) == null) {
                row4Series.set(index, cloneFunction(function));
            }
            ((DataFunction) row4Series.get(index)).addData(model.getValueAt(row, column));
        }
        Object[][] values = new Object[series.size()][categories.size()];
        for (int i = 0; i < values.length; i++) {
            List row4Series = (List) cells.get(i);
            for (int j = 0; j < row4Series.size(); j++) {
                values[i][j] = row4Series.get(j) == null ? null : ((DataFunction) row4Series.get(j)).getResult();
            }
        }
        return new NormalChartData(categories.toArray(), series.toArray(), values);
    }

    private static DataFunction cloneFunction(DataFunction function) throws TableDataException {
        try {
            DataFunction cloned = (DataFunction) (function == null ? new SumFunction() : function).clone();
            cloned.reset();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new TableDataException(e.getMessage());
        }
    }

    protected static DataFunction readFunction(XMLableReader reader) {
        String className = reader.getAttrAsString("function", null);
        try {
            return className == null ? null : (DataFunction) Class.forName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public boolean equals(Object o) {
        return o instanceof NormalTableDataDefinition
                && ComparatorUtils.equals(((NormalTableDataDefinition) o).categoryName, categoryName) && super.equals(o);
    }
}
