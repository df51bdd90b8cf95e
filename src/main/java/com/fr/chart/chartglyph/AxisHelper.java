package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartConstants;
import com.fr.general.ComparatorUtils;

import java.math.BigDecimal;

/**
 * The rules of value axes' scales.
 */
public class AxisHelper {

    /**
     * The number of main units an automatic scale aims to split its range into.
     */
    private static final double TICKS = 5;

    private AxisHelper() {
    }

    /**
     * @return the main unit of an automatic scale of the range: about a fifth of it, rounded up to 1, 2 or 5
     * times a power of ten (0..87 gives 20); 1 for an empty range
     */
    public static BigDecimal calculateIncrement(double min, double max) {
        double range = Math.abs(max - min);
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            return new BigDecimal("1");
        }
        double raw = range / TICKS;
        int exponent = (int) Math.floor(Math.log10(raw));
        double fraction = raw / Math.pow(10, exponent);
        int nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return new BigDecimal(nice).movePointRight(exponent);
    }

    /**
     * @return the number a unit of a value axis (ChartConstants.UNIT_KEYS) divides the values by; 1 for none
     */
    public static double getDivideUnit(String unitKey) {
        for (int i = 0; i < ChartConstants.UNIT_KEYS.length; i++) {
            if (ComparatorUtils.equals(ChartConstants.UNIT_KEYS[i], unitKey)) {
                return ChartConstants.UNIT_DIVISORS[i];
            }
        }
        return 1;
    }

    /**
     * @return the power of ten one below the range's number of digits: 1 for 95 and for 100, 2 for 101; 0 for
     * an empty range
     */
    public static double getMoveInt(BigDecimal range) {
        if (range.signum() <= 0) {
            return 0;
        }
        return Math.ceil(Math.log10(range.doubleValue())) - 1;
    }
}
