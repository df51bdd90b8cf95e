package com.fr.write.core.cal;

import com.fr.report.core.box.BE;
import com.fr.report.core.box.ResultBoxCE;
import com.fr.report.core.execute.ParentElement;

/**
 * The box of the copies of a template cell in a written sheet.
 */
public class BE_WRITE extends BE {

    public BE_WRITE(ParentElement leftPE, ParentElement upPE) {
        super(leftPE, upPE);
    }

    public void add_ce_array(ResultBoxCE cell) {
        insert_more_ce(cell);
    }
}
