package com.fr.report.core.execute;

/**
 * Makes the boxes and the cells of the sheet an actor executes.
 */
public interface BoxFactory {

    ExpandBox createBE(ParentElement leftPE, ParentElement upPE);

    /**
     * @return a copy of the template cell of the box holding the value, that belongs to the box
     */
    BoxCellElement createBCE(Object value, ExpandBox box);
}
