package com.fr.report.core.box;

import com.fr.report.core.execute.ParentElement;

/**
 * A parent element of the boxes of a written sheet.
 */
public interface PE extends ParentElement {
}
