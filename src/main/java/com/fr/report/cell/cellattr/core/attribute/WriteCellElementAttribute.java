package com.fr.report.cell.cellattr.core.attribute;

/**
 * The keys of the optional attributes of a written cell.
 */
public class WriteCellElementAttribute {

    /**
     * The control of the cell.
     */
    public static final String WIDGET = "Widget";

    private WriteCellElementAttribute() {
    }
}
