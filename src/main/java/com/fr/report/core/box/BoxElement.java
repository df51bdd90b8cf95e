package com.fr.report.core.box;

import java.util.Iterator;

/**
 * A box that a base box holds: the copies its template cell makes under one copy of each of its parents.
 */
public interface BoxElement {

    /**
     * @return the copies of the box, in their order
     */
    Iterator getResultBoxIterator();
}
