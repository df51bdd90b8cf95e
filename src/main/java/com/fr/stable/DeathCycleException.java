package com.fr.stable;

/**
 * Cells or formulas that depend on each other in a circle.
 */
public class DeathCycleException extends RuntimeException {

    public DeathCycleException(String message) {
        super(message);
    }
}
