package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's log.
 */
public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();

    private final Logger logger = Logger.getLogger("com.fr");

    private FRLogger() {
    }

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void debug(String message) {
        logger.log(Level.FINE, message);
    }

    /**
     * @return whether the log records of the server can be kept
     */
    public boolean isRecordOK() {
        return false;
    }

    /**
     * Logs an error that the server's administrator, not only the template's author, should see.
     */
    public void errorWithServerLevel(String message, Throwable e) {
        error(message, e);
    }
}
