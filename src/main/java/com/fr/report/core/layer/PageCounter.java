package com.fr.report.core.layer;

/**
 * The number of pages of a layered report.
 */
public class PageCounter {

    private final int count;

    public PageCounter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
