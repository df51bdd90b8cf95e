package com.fr.stable;

import com.fr.general.ComparatorUtils;

import java.lang.reflect.Array;

/**
 * Helpers for arrays.
 */
public class ArrayUtils {

    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    /**
     * @return a new array of the first array's type holding the elements of both
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * @return the last index of the value in the array, -1 when it is not there
     */
    public static int lastIndexOf(int[] array, int value) {
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static int getLength(int[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * @return the length of the array, 0 for null
     */
    public static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean contains(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the index of the value in the array, -1 when it is not there
     */
    public static int indexOf(long[] array, long value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return a new array without the element at the index
     */
    public static long[] remove(long[] array, int index) {
        long[] result = new long[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /**
     * @return a new array with the value added at its end
     */
    public static long[] add(long[] array, long value) {
        long[] result = new long[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = value;
        return result;
    }

    public static boolean contains(long[] array, long value) {
        return array != null && indexOf(array, value) != -1;
    }

    public static boolean contains(Object[] array, Object value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (ComparatorUtils.equals(array[i], value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the index of the value in the array, -1 when it is not there
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return a new array holding the elements of both
     */
    public static long[] addAll(long[] array1, long[] array2) {
        long[] joined = new long[array1.length + array2.length];
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    public static int[] toPrimitive(Integer[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].intValue();
        }
        return result;
    }

    /**
     * @return the elements from start (inclusive) to end (exclusive), in an array of the same type
     */
    public static Object[] subarray(Object[] array, int start, int end) {
        return java.util.Arrays.copyOfRange(array, start, end);
    }
}
