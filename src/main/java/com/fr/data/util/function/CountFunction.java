package com.fr.data.util.function;

/**
 * The count of the values.
 */
public class CountFunction extends DataFunction {

    private int count;

    public void reset() {
        count = 0;
    }

    public void addData(Object value) {
        count++;
    }

    public Object getResult() {
        return new Integer(count);
    }
}
