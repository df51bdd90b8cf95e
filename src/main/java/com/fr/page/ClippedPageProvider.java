package com.fr.page;

import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.stable.web.Repository;
import com.fr.web.output.Outlet;

/**
 * The cells of a report that one page holds.
 */
public interface ClippedPageProvider extends CellElementCaseGetter {

    /**
     * Writes the page through the outlet.
     */
    <T> T output(Outlet<T> outlet, T outWriter, Repository repository, String webPath) throws Exception;

    void setCurrentPageNumber(int currentPageNumber);

    void setTotalPageNumber(int totalPageNumber);
}
