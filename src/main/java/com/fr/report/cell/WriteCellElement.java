package com.fr.report.cell;

/**
 * A cell of a written sheet: its value as filled in, the value it had before (Constants.INIT_NULL until it is
 * first changed), and whether its row (column) was deleted.
 */
public interface WriteCellElement extends CellElement, WidgetAttrElem, DynamicAttrElem, PresentValueElem {

    Object getOriValue();

    void setOriValue(Object oriValue);

    boolean isDel();

    void setDel(boolean del);

    /**
     * @return whether the deletion took the cell's columns rather than its rows
     */
    boolean isColDel();

    void setColDel(boolean colDel);
}
