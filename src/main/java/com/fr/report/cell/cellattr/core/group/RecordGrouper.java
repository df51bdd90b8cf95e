package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * How the rows of a data model are put into groups by the values of a column.
 */
public abstract class RecordGrouper implements XMLable, Serializable, Cloneable {

    /**
     * @param rows the rows to group, null for all
     */
    public abstract Group[] group(DataModel model, int column, int[] rows, Calculator calculator);

    public Iterator groupIterator(DataModel model, int column, int[] rows, Calculator calculator) {
        return Arrays.asList(group(model, column, rows, calculator)).iterator();
    }

    protected static int[] allRows(DataModel model, int[] rows) {
        if (rows != null) {
            return rows;
        }
        try {
            int[] all = new int[model.getRowCount()];
            for (int i = 0; i < all.length; i++) {
                all[i] = i;
            }
            return all;
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    protected static Object valueAt(DataModel model, int row, int column) {
        try {
            return column < 0 ? null : model.getValueAt(row, column);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
