package com.fr.base;

import java.text.DecimalFormat;

/**
 * A number format of a pattern, with the symbols of another number format.
 */
public class CoreDecimalFormat extends DecimalFormat {

    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        super(pattern, format.getDecimalFormatSymbols());
    }
}
