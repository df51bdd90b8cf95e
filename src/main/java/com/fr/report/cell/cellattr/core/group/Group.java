package com.fr.report.cell.cellattr.core.group;

import java.io.Serializable;

/**
 * A group of the rows of a data model: its value and the indexes of its rows.
 */
public class Group implements Serializable, Cloneable {

    private Object value;
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int[] getArray() {
        return array;
    }

    public Object clone() throws CloneNotSupportedException {
        Group cloned = (Group) super.clone();
        cloned.array = array == null ? null : array.clone();
        return cloned;
    }
}
