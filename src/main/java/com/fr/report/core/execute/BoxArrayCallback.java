package com.fr.report.core.execute;

/**
 * Visits the son boxes of a cell, each by the array of its copies.
 */
public interface BoxArrayCallback {

    void runArray(BoxCellElement[] boxArray);
}
