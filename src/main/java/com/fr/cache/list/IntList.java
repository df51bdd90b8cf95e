package com.fr.cache.list;

import java.io.Serializable;

/**
 * A growing list of ints.
 */
public class IntList implements Serializable {

    private int[] data;
    private int size;

    public IntList() {
        this(8);
    }

    public IntList(int capacity) {
        data = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == data.length) {
            int[] grown = new int[size * 2];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        data[size++] = value;
    }

    /**
     * Inserts the value at the index, moving those from there on.
     */
    public void add(int index, int value) {
        add(value);
        System.arraycopy(data, index, data, index + 1, size - 1 - index);
        data[index] = value;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    public void set(int index, int value) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        data[index] = value;
    }

    public int size() {
        return size;
    }

    public boolean contain(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return true;
            }
        }
        return false;
    }

    public void addAll(IntList list) {
        for (int i = 0; i < list.size; i++) {
            add(list.data[i]);
        }
    }

    public void remove(int index) {
        get(index);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
    }

    /**
     * @return the first index of the value, -1 when it is not in the list
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the first of the equal values.
     */
    public void removeEqual() {
        int kept = 0;
        for (int i = 0; i < size; i++) {
            boolean seen = false;
            for (int j = 0; j < kept && !seen; j++) {
                seen = data[j] == data[i];
            }
            if (!seen) {
                data[kept++] = data[i];
            }
        }
        size = kept;
    }

    /**
     * Puts the numbers in ascending order.
     */
    public void sort() {
        java.util.Arrays.sort(data, 0, size);
    }

    public int[] toArray() {
        int[] array = new int[size];
        System.arraycopy(data, 0, array, 0, size);
        return array;
    }

    /**
     * @param text decimal numbers such as "1,3,5"
     * @return the numbers, empty for an empty text
     */
    public static int[] toIntArrayDecimal(String text, char separator) {
        return toIntListDecimal(text, separator).toArray();
    }

    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        String[] parts = text.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() == 0) {
                continue;
            }
            try {
                list.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                // not a number: skipped
            }
        }
        return list;
    }
}
