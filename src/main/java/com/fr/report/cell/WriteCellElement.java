package com.fr.report.cell;

/**
 * A cell of a written sheet: its value as filled in and the value it had before (Constants.INIT_NULL until it is
 * first changed).
 */
public interface WriteCellElement extends CellElement, WidgetAttrElem, DynamicAttrElem, PresentValueElem {

    Object getOriValue();

    void setOriValue(Object oriValue);
}
