package com.fr.general;

/**
 * Thrown where a feature is used that the installed licence does not cover.
 */
public class RegistEditionException extends RuntimeException {

    public RegistEditionException(VT4FR feature) {
        super("The licence does not cover " + feature + ".");
    }
}
