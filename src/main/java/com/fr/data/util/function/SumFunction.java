package com.fr.data.util.function;

/**
 * The sum of the numbers.
 */
public class SumFunction extends DataFunction {

    private double sum;

    public void reset() {
        sum = 0;
    }

    public void addData(Object value) {
        Number number = toNumber(value);
        if (number != null) {
            sum += number.doubleValue();
        }
    }

    public Object getResult() {
        return new Double(sum);
    }
}
