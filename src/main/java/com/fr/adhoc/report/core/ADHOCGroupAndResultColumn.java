package com.fr.adhoc.report.core;

import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;

/**
 * A column a crossed ad-hoc report expands its groups by: down for a row, right for a column.
 */
public interface ADHOCGroupAndResultColumn {

    String getColumnName();

    /**
     * @return how the rows of the data set are put into the column's groups
     */
    RecordGrouper getGrouper();

    /**
     * @return the cell that shows the column's groups at the place, found in the spec's cell settings by the
     * column's name
     */
    ADHOCCellElement getADHOCCellElement(ColumnRow columnRow);
}
