package com.fr.report.cell.cellattr.core.group;

/**
 * Every row is a group of its own: the column's values are listed.
 */
public class MonoGrouper extends FunctionGrouper {

    public MonoGrouper() {
        setDivideMode(1);
    }
}
