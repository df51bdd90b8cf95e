package com.fr.report.report;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.elementcase.ResultElementCase;

import java.util.Collections;
import java.util.Iterator;

/**
 * An executed sheet of cells, which is cut into pages.
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {

    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    Object clone() throws CloneNotSupportedException;

    /**
     * @return the sheet itself, its one sheet of cells
     */
    default Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }
}
