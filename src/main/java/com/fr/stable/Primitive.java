package com.fr.stable;

/**
 * Values of formulas that are no object: the empty value and the error value.
 */
public final class Primitive {

    public static final Primitive NULL = new Primitive("");
    public static final Primitive ERROR_VALUE = new Primitive("#ERROR");

    private final String text;

    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
