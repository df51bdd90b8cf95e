package com.fr.stable.script;

/**
 * The place of the current value of an expanded cell, written &A1: which of its values is being used.
 */
public class CRAddress extends Atom {

    private final ColumnRowRange target;

    public CRAddress(ColumnRowRange target) {
        this.target = target;
    }

    public ColumnRowRange getTarget() {
        return target;
    }

    public String toString() {
        return "&" + target;
    }
}
