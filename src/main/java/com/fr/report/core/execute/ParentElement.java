package com.fr.report.core.execute;

/**
 * What the copies of an expanded cell follow: a copy of its left or up parent cell.
 */
public interface ParentElement {

    ParentElement getLeftPE();

    ParentElement getUpPE();
}
