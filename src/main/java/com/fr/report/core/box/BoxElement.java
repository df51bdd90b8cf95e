package com.fr.report.core.box;

/**
 * A box that a base box holds: the copies its template cell makes under one copy of each of its parents.
 */
public interface BoxElement {
}
