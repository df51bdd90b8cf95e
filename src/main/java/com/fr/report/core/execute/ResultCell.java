package com.fr.report.core.execute;

import com.fr.report.cell.ResultCellElement;

/**
 * A cell of an executed element case, as the form's element case reads it back.
 */
public interface ResultCell extends ResultCellElement {
}
