package com.fr.general;

/**
 * Null-safe comparisons.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Two objects are equal when both are null or the first equals the second; numbers compare by value.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        if (obj1 instanceof Number && obj2 instanceof Number && obj1.getClass() != obj2.getClass()) {
            return ((Number) obj1).doubleValue() == ((Number) obj2).doubleValue();
        }
        return obj1.equals(obj2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * Compares two values: null first, numbers by value, comparables by their order, others by their text.
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return 0;
        }
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return Double.compare(((Number) obj1).doubleValue(), ((Number) obj2).doubleValue());
        }
        if (obj1 instanceof Comparable && obj1.getClass().isInstance(obj2)) {
            return ((Comparable) obj1).compareTo(obj2);
        }
        return obj1.toString().compareTo(obj2.toString());
    }
}
