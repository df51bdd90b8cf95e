package com.fr.report.cell;

/**
 * A cell of an ad-hoc report that shows a title, a header, a group or a summary.
 */
public class ADHOCDefaultCellElement extends ADHOCCellElement {

    public ADHOCDefaultCellElement(int column, int row, String cellIndex) {
        super(column, row, cellIndex);
    }
}
