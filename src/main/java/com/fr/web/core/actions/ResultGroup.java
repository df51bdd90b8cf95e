package com.fr.web.core.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * The copies of an expression gathered under one copy of its lead, and the first row (column) they take.
 */
public class ResultGroup {

    private final List items = new ArrayList();
    private int minIndex = Integer.MAX_VALUE;

    public List getItems() {
        return items;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }
}
