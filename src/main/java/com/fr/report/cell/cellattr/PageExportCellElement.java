package com.fr.report.cell.cellattr;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;

/**
 * A cell of a page: a copy of a result cell at its place in the page.
 */
public class PageExportCellElement extends DefaultPageCellElement {

    private BrokenCellInfo brokenCellInfo;

    public PageExportCellElement() {
    }

    public PageExportCellElement(CellElement ce, int column, int row, int columnSpan, int rowSpan) {
        super(column, row, columnSpan, rowSpan, ce.getValue());
        setStyle(ce.getStyle());
        setCellGUIAttr(ce.getCellGUIAttr());
        setNameHyperlinkGroup(ce.getNameHyperlinkGroup());
    }

    public void setBrokenCellInfo(BrokenCellInfo brokenCellInfo) {
        this.brokenCellInfo = brokenCellInfo;
    }
}
