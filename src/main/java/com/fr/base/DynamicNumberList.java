package com.fr.base;

import java.io.Serializable;

/**
 * A list of whole numbers, such as the pixel widths of columns.
 */
public class DynamicNumberList implements Serializable {

    private final int defaultValue;
    private int[] values;

    public DynamicNumberList(int size) {
        this(0, size);
    }

    public DynamicNumberList(int defaultValue, int size) {
        this.defaultValue = defaultValue;
        this.values = new int[size];
        java.util.Arrays.fill(values, defaultValue);
    }

    public int get(int index) {
        return index < values.length ? values[index] : defaultValue;
    }

    public void set(int index, int value) {
        if (index >= values.length) {
            int[] grown = new int[index + 1];
            java.util.Arrays.fill(grown, defaultValue);
            System.arraycopy(values, 0, grown, 0, values.length);
            values = grown;
        }
        values[index] = value;
    }

    public int size() {
        return values.length;
    }
}
