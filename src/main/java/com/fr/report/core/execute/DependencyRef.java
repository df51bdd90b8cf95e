package com.fr.report.core.execute;

import com.fr.report.cell.CellElement;

/**
 * A cell of a sheet of the executed book, by the index of its sheet.
 */
public class DependencyRef {

    private final int sheetIndex;
    private final CellElement cell;

    public DependencyRef(int sheetIndex, CellElement cell) {
        this.sheetIndex = sheetIndex;
        this.cell = cell;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getReportIndex() {
        return sheetIndex;
    }

    /**
     * @return what names the sheet of the cell to the offline client: its index
     */
    public int getTargetId() {
        return sheetIndex;
    }

    public CellElement getCellElement() {
        return cell;
    }

    public CellElement getCell() {
        return cell;
    }

    public CellElement getTarget() {
        return cell;
    }

    public boolean equals(Object o) {
        return o instanceof DependencyRef && ((DependencyRef) o).sheetIndex == sheetIndex && ((DependencyRef) o).cell == cell;
    }

    public int hashCode() {
        return sheetIndex * 31 + System.identityHashCode(cell);
    }

    public String toString() {
        return sheetIndex + ":" + cell;
    }
}
