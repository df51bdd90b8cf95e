package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicUnitList;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * A whole sheet being filled in, in pixels: all its rows, uncut by pages.
 */
public class WebWriteElementReportCase extends AbstractWebReportCase {

    private final DynamicNumberList columnWidths;
    private final DynamicNumberList rowHeights;

    public WebWriteElementReportCase(ElementCase ec, Repository repository) {
        super(ec);
        this.columnWidths = pixels(ec.getColumnWidthList_DEC(), ec.getColumnCount(), repository.getResolution());
        this.rowHeights = pixels(ec.getRowHeightList_DEC(), ec.getRowCount(), repository.getResolution());
    }

    private static DynamicNumberList pixels(DynamicUnitList units, int count, int resolution) {
        DynamicNumberList list = new DynamicNumberList(count);
        for (int i = 0; i < count; i++) {
            list.set(i, units.get(i).toPixI(resolution));
        }
        return list;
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
     * The offline page selects no cell when it opens.
     */
    public void setFirstSelectedFlag(Tag tag) {
    }
}
