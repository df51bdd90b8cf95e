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

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    /**
     * Records how a run of a schedule task went.
     */
    public void scheduleInfo(String taskName, String message) {
        info("[Schedule] [" + taskName + "] " + message);
    }

    /**
     * Records that a run of a schedule task failed.
     */
    public void scheduleError(String taskName, String message, Throwable e) {
        error("[Schedule] [" + taskName + "] " + message, e);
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
}
