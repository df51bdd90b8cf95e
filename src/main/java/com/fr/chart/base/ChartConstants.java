package com.fr.chart.base;

import com.fr.general.Inter;

/**
 * Constants of charts: the units a value axis may show its numbers in, with the numbers they divide by.
 */
public class ChartConstants {

    public static final String[] UNIT_KEYS = {"Chart_Unit_Hundred", "Chart_Unit_Thousand", "Chart_Unit_Ten_Thousand",
            "Chart_Unit_Million", "Chart_Unit_Hundred_Million"};
    public static final double[] UNIT_DIVISORS = {1e2, 1e3, 1e4, 1e6, 1e8};

    private ChartConstants() {
    }

    /**
     * @return the text a unit is shown as, in the server's locale
     */
    public static String getUnitKey2Value(String unitKey) {
        return Inter.getLocText(unitKey);
    }
}
