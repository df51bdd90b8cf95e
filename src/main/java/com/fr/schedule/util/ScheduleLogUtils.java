package com.fr.schedule.util;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

/**
 * The log of the schedule, and its texts.
 */
public class ScheduleLogUtils {

    private ScheduleLogUtils() {
    }

    public static void error(Throwable e) {
        FRLogger.getLogger().error("[Schedule] " + e.getMessage(), e);
    }

    /**
     * @return the text of the key, a colon and the value
     */
    public static String combineByColon(String key, Object value) {
        return Inter.getLocText(key) + ":" + value;
    }

    /**
     * @return the text of the key and the value, in brackets
     */
    public static String combineByBrackets(String key, Object value) {
        return "[" + combineByColon(key, value) + "]";
    }
}
