package com.fr.data.util.function;

/**
 * The average of the numbers.
 */
public class AverageFunction extends DataFunction {

    private double sum;
    private int count;

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void addData(Object value) {
        Number number = toNumber(value);
        if (number != null) {
            sum += number.doubleValue();
            count++;
        }
    }

    public Object getResult() {
        return new Double(count == 0 ? 0 : sum / count);
    }
}
