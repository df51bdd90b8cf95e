package com.fr.report.cell;

/**
 * A cell that keeps the value its present shows.
 */
public interface PresentValueElem {

    void setPresentValue(Object presentValue);
}
