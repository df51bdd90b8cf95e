package com.fr.report.elementcase;

/**
 * The grid of an executed report: each of its rows and columns comes from a row or column of the template.
 */
public interface ResultElementCase extends ElementCase {

    /**
     * @return for each result row, the template row it comes from
     */
    int[] getRowMappingArray();

    int[] getColumnMappingArray();
}
