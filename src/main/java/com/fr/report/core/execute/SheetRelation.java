package com.fr.report.core.execute;

/**
 * An executed sheet whose formula cells know the cells they depend on, in its sheet and in the others of its book.
 */
public interface SheetRelation {
}
