package com.fr.report.cell;

/**
 * A cell of an executed page report.
 */
public class DefaultPageCellElement extends AbstractCellElement implements ResultCellElement {

    public DefaultPageCellElement() {
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
