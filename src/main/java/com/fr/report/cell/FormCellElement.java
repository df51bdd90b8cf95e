package com.fr.report.cell;

/**
 * A cell of a form's element case, which may hold a control.
 */
public interface FormCellElement extends CellElement, WidgetAttrElem {
}
