package com.fr.general;

import java.util.logging.Level;

/**
 * The levels of the server's log.
 */
public class FRLogLevel {

    public static final Level DEBUG = Level.FINE;

    private FRLogLevel() {
    }
}
