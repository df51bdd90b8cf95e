package com.fr.write.core.cal;

/**
 * A cell of a written sheet that an append added: its box is given when its parents are known.
 */
public class BCE_Insert extends BCE_WRITE {

    public BCE_Insert(Object value) {
        super(value, null);
    }

    public boolean isNewInsert() {
        return true;
    }
}
