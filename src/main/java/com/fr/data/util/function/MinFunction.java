package com.fr.data.util.function;

/**
 * The least of the numbers.
 */
public class MinFunction extends DataFunction {

    private Double min;

    public void reset() {
        min = null;
    }

    public void addData(Object value) {
        Number number = toNumber(value);
        if (number != null && (min == null || number.doubleValue() < min.doubleValue())) {
            min = new Double(number.doubleValue());
        }
    }

    public Object getResult() {
        return min;
    }
}
