package com.fr.general;

/**
 * General helpers.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * @return the object's text, empty for null
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
