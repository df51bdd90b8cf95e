package com.fr.report.cell;

/**
 * A written cell of its own, in a place where the executed sheet had none.
 */
public class DefaultWriteCellElement extends AbstractWriteCellElement {

    public DefaultWriteCellElement(int column, int row) {
        super(column, row, 1, 1, null);
    }
}
