package com.fr.report.elementcase;

import com.fr.report.cellcase.CellElementCaseGetter;

/**
 * A grid of cells that can be read: an element case or a page of one.
 */
public interface ElementGetter extends CellElementCaseGetter {
}
