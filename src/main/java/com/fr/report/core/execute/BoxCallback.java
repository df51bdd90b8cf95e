package com.fr.report.core.execute;

/**
 * Visits the copies of the son boxes of a cell, one by one.
 */
public interface BoxCallback {

    void run(BoxCellElement cell);
}
