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

    /**
     * @param releasePages whether releasing the set releases its pages; pages held in memory have nothing to free
     */
    public ArrayPageSet(ReportPageProvider[] pages, boolean releasePages) {
        this(pages);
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
