package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * The part of a report on a page: where it lies on the page, and the page's number.
 */
public abstract class ClippedPage implements ClippedPageProvider {

    protected UNIT offsetX;
    protected UNIT offsetY;
    protected int firstPageNumber;
    protected int currentPageNumber;
    protected int totalPageNumber;
    protected int resolution = 96;

    protected ClippedPage(UNIT offset_x, UNIT offset_y, int firstPageNumber, int currentPageNumber) {
        this.offsetX = offset_x;
        this.offsetY = offset_y;
        this.firstPageNumber = firstPageNumber;
        this.currentPageNumber = currentPageNumber;
    }

    public UNIT getOffsetX() {
        return offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }
}
