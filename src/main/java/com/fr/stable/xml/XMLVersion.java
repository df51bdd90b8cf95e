package com.fr.stable.xml;

/**
 * The version of the program that wrote a document, as dotted numbers (7.0.2); documents of older versions
 * are read with the changes their formats need.
 */
public class XMLVersion {

    private static final int[] CHART_PIE = {7, 0, 2};

    private final int[] numbers;

    private XMLVersion(int[] numbers) {
        this.numbers = numbers;
    }

    /**
     * @return the version the text writes; an empty or unreadable text is the current version
     */
    public static XMLVersion valueOf(String text) {
        if (text == null || !text.matches("\\d+(\\.\\d+)*")) {
            return new XMLVersion(null);
        }
        String[] parts = text.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return new XMLVersion(numbers);
    }

    /**
     * @return whether the document is older than 7.0.2, which changed how pie charts keep their series
     */
    public boolean isBefore702_FOR_CHART_PIE() {
        return isBefore(CHART_PIE);
    }

    private boolean isBefore(int[] other) {
        if (numbers == null) {
            return false;
        }
        for (int i = 0; i < other.length; i++) {
            int n = i < numbers.length ? numbers[i] : 0;
            if (n != other[i]) {
                return n < other[i];
            }
        }
        return false;
    }
}
