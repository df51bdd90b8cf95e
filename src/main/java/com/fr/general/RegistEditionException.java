package com.fr.general;

/**
 * Thrown where a feature is used that the licence does not open.
 */
public class RegistEditionException extends RuntimeException {

    public RegistEditionException(VT4FR feature) {
        this(feature, false);
    }

    /**
     * @param trial whether the feature is open in a trial
     */
    public RegistEditionException(VT4FR feature, boolean trial) {
        super("The licence does not open " + feature + (trial ? " (trial)" : ""));
    }
}
