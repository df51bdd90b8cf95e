package com.fr.data.util.function;

/**
 * The greatest of the numbers.
 */
public class MaxFunction extends DataFunction {

    private Double max;

    public void reset() {
        max = null;
    }

    public void addData(Object value) {
        Number number = toNumber(value);
        if (number != null && (max == null || number.doubleValue() > max.doubleValue())) {
            max = new Double(number.doubleValue());
        }
    }

    public Object getResult() {
        return max;
    }
}
