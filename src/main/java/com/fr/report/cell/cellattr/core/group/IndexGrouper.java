package com.fr.report.cell.cellattr.core.group;

/**
 * Every row is a group of its own, shown as the plain column.
 */
public class IndexGrouper extends FunctionGrouper {

    public IndexGrouper() {
        setDivideMode(1);
    }
}
