package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A cell whose present can be given after it is made.
 */
public interface DynamicAttrElem {

    Present getPresent();

    void setPresent(Present present);
}
