package com.fr.report.report;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.elementcase.ResultElementCase;

/**
 * An executed sheet of cells, which is cut into pages.
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {

    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    Object clone() throws CloneNotSupportedException;
}
