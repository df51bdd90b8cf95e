package com.fr.stable;

/**
 * A formula that can't be read or evaluated.
 */
public class UtilEvalError extends Exception {

    public UtilEvalError(String message) {
        super(message);
    }
}
