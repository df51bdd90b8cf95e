package com.fr.general.data;

/**
 * A change of the columns or rows of a report (inserted, deleted or moved), handed to the values that name
 * cells so that their references follow it.
 */
public interface MOD_COLUMN_ROW {

    /**
     * Rewrites the cell references that the object holds (a formula); other objects are left as they are.
     */
    void mod_object(Object object);
}
