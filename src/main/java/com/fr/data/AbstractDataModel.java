package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * A data model whose rows are all known once its row count is.
 */
public abstract class AbstractDataModel implements DataModel {

    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }
}
