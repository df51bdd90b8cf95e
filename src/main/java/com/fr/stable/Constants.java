package com.fr.stable;

/**
 * Values the engine compares by identity.
 */
public class Constants {

    /**
     * The original value of a written cell before it is first changed.
     */
    public static final Object INIT_NULL = new Object();

    /**
     * The original value of a written formula cell whose result was calculated anew.
     */
    public static final Object INIT_NOT_NULL = new Object();

    private Constants() {
    }
}
