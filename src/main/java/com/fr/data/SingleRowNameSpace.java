package com.fr.data;

import com.fr.base.FRContext;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives a formula the values of one row of a data: a column by its name, and $$$ the current value.
 */
public class SingleRowNameSpace extends AbstractNameSpace {

    private final DataModel model;
    private final int row;
    private final Object value;

    /**
     * @param row the row, -1 for none
     */
    public SingleRowNameSpace(DataModel model, int row, Object value) {
        this.model = model;
        this.row = row;
        this.value = value;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (!(name instanceof String)) {
            return null;
        }
        if ("$$$".equals(name)) {
            return value;
        }
        try {
            int column = row < 0 ? -1 : DataCoreUtils.getColumnIndexByName(model, (String) name);
            return column < 0 ? null : model.getValueAt(row, column);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
