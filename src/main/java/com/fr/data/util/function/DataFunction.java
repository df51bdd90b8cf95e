package com.fr.data.util.function;

import java.io.Serializable;

/**
 * A function over the values of a column: values are added one by one, then the result is read.
 */
public abstract class DataFunction implements Serializable, Cloneable {

    public abstract void reset();

    public abstract void addData(Object value);

    public abstract Object getResult();

    /**
     * @return the value as a number, null when it is none
     */
    protected static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value != null) {
            try {
                return Double.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return the name of the function, as formulas write it
     */
    public String toString() {
        String name = getClass().getSimpleName();
        return name.substring(0, name.length() - "Function".length()).toUpperCase();
    }

    /**
     * @return the formula function that does the same over cells: SUM for SumFunction, …
     */
    public String getFormula() {
        return toString();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
