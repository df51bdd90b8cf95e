package com.fr.stable;

/**
 * Something that reads cells of a report.
 */
public interface ColumnRowRelated {

    ColumnRow[] getRelatedColumnRows();
}
