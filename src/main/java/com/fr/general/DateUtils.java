package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats.
 */
public class DateUtils {

    public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyy-MM-dd");

    private DateUtils() {
    }
}
