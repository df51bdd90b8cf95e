package com.fr.page;

import java.util.List;

/**
 * Pages held in an array.
 */
public class ArrayPageSet implements PageSetProvider {

    private final ReportPageProvider[] pages;

    public ArrayPageSet(ReportPageProvider[] pages) {
        this.pages = pages;
    }

    public ArrayPageSet(List pages) {
        this((ReportPageProvider[]) pages.toArray(new ReportPageProvider[pages.size()]));
    }

    public ReportPageProvider getPage(int index) {
        return index >= 0 && index < pages.length ? pages[index] : null;
    }

    public int size() {
        return pages.length;
    }

    public PageSetProvider traverse4Export() {
        return this;
    }

    public void release() {
    }
}
