package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition that tests the rows of a data one by one.
 */
public abstract class AbstractCondition implements Condition {

    public int[] evalTableData(DataModel model, int[] rows, int column, Calculator calculator) {
        List<Integer> passed = new ArrayList<Integer>();
        try {
            int count = rows == null ? model.getRowCount() : rows.length;
            for (int i = 0; i < count; i++) {
                int row = rows == null ? i : rows[i];
                if (passRow(model, row, column, calculator)) {
                    passed.add(Integer.valueOf(row));
                }
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        int[] result = new int[passed.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = passed.get(i).intValue();
        }
        return result;
    }

    protected abstract boolean passRow(DataModel model, int row, int column, Calculator calculator) throws TableDataException;

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
