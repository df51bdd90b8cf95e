package com.fr.report.core.box;

import com.fr.report.core.execute.BoxCellElement;

/**
 * A cell of a written sheet: a copy its box made, and a parent of the boxes of its sons.
 */
public interface ResultBoxCE extends BoxCellElement<BE>, PE {
}
