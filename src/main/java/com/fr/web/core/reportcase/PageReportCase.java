package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.page.ClippedECPage;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.html.Tag;

/**
 * A page of a viewed report, in pixels.
 */
public class PageReportCase extends AbstractWebReportCase {

    private final DynamicNumberList columnWidths;
    private final DynamicNumberList rowHeights;

    public PageReportCase(ClippedECPage page) {
        this(page, page.getColumnWidthDynamicPixList(), page.getRowHeightDynamicPixList());
    }

    protected PageReportCase(ElementGetter packee, DynamicNumberList columnWidths, DynamicNumberList rowHeights) {
        super(packee);
        this.columnWidths = columnWidths;
        this.rowHeights = rowHeights;
    }

    public int getRowPixHeight(int row) {
        return rowHeights.get(row);
    }

    public int getColumnPixWidth(int column) {
        return columnWidths.get(column);
    }

    public int getColWidth() {
        return getColumnWidth(0, getColumnCount());
    }

    public int getRowHeight() {
        return getRowPixHeight(0, getRowCount());
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return columnWidths;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return rowHeights;
    }

    /**
     * A viewed page selects no cell.
     */
    public void setFirstSelectedFlag(Tag tag) {
    }
}
