package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * The sum of the numbers.
 */
public class SumFunction extends DataFunction {

    private BigDecimal sum = BigDecimal.ZERO;

    public void reset() {
        sum = BigDecimal.ZERO;
    }

    public void addData(Object value) {
        Number number = toNumber(value);
        if (number != null) {
            sum = sum.add(new BigDecimal(number.toString()));
        }
    }

    public Object getResult() {
        return sum;
    }
}
