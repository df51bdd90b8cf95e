package com.fr.report.report;

import com.fr.stable.unit.UNIT;

/**
 * An executed sheet of a page report.
 */
public interface PageECReport extends ResultECReport {

    void setRowHeight(int row, UNIT height);

    void setColumnWidth(int column, UNIT width);
}
