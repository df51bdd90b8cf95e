package com.fr.adhoc.report.core;

import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCDefaultCellElement;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;

/**
 * A column an ad-hoc report groups its rows by: equal values form a group.
 */
public class ADHOCColumn extends SimpleADHOCColumn implements ADHOCGroupAndResultColumn {

    public RecordGrouper getGrouper() {
        return new FunctionGrouper();
    }

    public ADHOCCellElement getADHOCCellElement(ColumnRow columnRow) {
        return new ADHOCDefaultCellElement(columnRow.getColumn(), columnRow.getRow(), getColumnName());
    }
}
