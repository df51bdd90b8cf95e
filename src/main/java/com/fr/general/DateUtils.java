package com.fr.general;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formats, and the dates that texts write.
 */
public class DateUtils {

    public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "HH:mm:ss"};

    private DateUtils() {
    }

    /**
     * @return the date and time to the millisecond, as a name can hold it: yyyyMMddHHmmssSSS
     */
    public static String getDate2AllIncludeSSS(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }

    /**
     * @return the date the whole text writes in one of the usual patterns, null when it writes none;
     * a lenient parse lets fields roll over (month 13 is January of the next year)
     */
    public static Date string2Date(String text, boolean lenient) {
        if (text == null) {
            return null;
        }
        String str = text.trim();
        for (int i = 0; i < PATTERNS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
            format.setLenient(lenient);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(str, position);
            if (date != null && position.getIndex() == str.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * @return the date in the pattern, null for no date
     */
    public static String getDate2Str(String pattern, Date date) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @param month the month, from 0 as Calendar counts it
     * @return the number of days of the month
     */
    public static int getMonthMaxDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the value as a date: a date itself, or the date its text writes; null otherwise
     */
    public static Date object2Date(Object value, boolean lenient) {
        if (value instanceof Date) {
            return (Date) value;
        }
        return value == null ? null : string2Date(value.toString(), lenient);
    }
}
