package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats.
 */
public class DateUtils {

    public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DateUtils() {
    }
}
