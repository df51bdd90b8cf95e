package com.fr.report.core.box;

import com.fr.report.core.execute.ExpandBox;
import com.fr.report.core.execute.ParentElement;

/**
 * An expand box of a written sheet.
 */
public class BE extends ExpandBox {

    public BE(ParentElement leftPE, ParentElement upPE) {
        super(leftPE, upPE);
    }
}
