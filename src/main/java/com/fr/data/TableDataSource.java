package com.fr.data;

import com.fr.base.TableData;

/**
 * The named data sets of a workbook.
 */
public interface TableDataSource {

    /**
     * @return the data set of that name, null when there is none
     */
    TableData getTableData(String name);
}
