package com.fr.report.cell;

/**
 * A cell of an executed report.
 */
public interface ResultCellElement extends CellElement {
}
