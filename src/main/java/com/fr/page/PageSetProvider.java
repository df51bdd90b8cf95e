package com.fr.page;

/**
 * The pages of an executed report.
 */
public interface PageSetProvider {

    PageSetProvider EMPTY_PAGE = new ArrayPageSet(new ReportPageProvider[0]);

    /**
     * @param index from 0
     * @return the page, null past the last
     */
    ReportPageProvider getPage(int index);

    int size();

    /**
     * @return the pages for an export, which reads them once from the first to the last
     */
    PageSetProvider traverse4Export();

    void release();
}
