package com.fr.report.cell.cellattr;

import java.io.Serializable;

/**
 * How a cell breaks pages: a break before or after its row or column, and whether it repeats on the
 * pages it is cut into.
 */
public class CellPageAttr implements Serializable {

    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow;
    private boolean pageAfterRow;
    private boolean pageBeforeColumn;
    private boolean pageAfterColumn;
    private boolean repeat;

    /**
     * @return whether the rows of the cell may be cut by a page break: they may
     */
    public boolean isCanBreakOnPaginate() {
        return true;
    }

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public boolean isRepeat() {
        return repeat;
    }
}
