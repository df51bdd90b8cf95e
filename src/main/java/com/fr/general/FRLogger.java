package com.fr.general;

import com.fr.base.ConfigManager;
import com.fr.fs.dao.FSDAOManager;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's log.
 */
public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();

    private static final ThreadLocal<Boolean> RECORDING = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    private final Logger logger = Logger.getLogger("com.fr");

    private FRLogger() {
    }

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void error(String message) {
        error(message, null);
    }

    /**
     * Logs the error, and keeps a record of it where the log configuration records errors.
     */
    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
        if (!RECORDING.get() && ConfigManager.getInstance().getLogConfig().isRecordErr()) {
            record(LogRecord.ERROR, null, null, null, message);
        }
    }

    /**
     * Keeps a record in the platform database; a record that cannot be kept is only logged.
     */
    public void record(String type, String template, Map parameters, String ip, String message) {
        keep(new LogRecord(type, template, parameters == null ? null : parameters.toString(), ip, message));
    }

    private void keep(LogRecord logRecord) {
        RECORDING.set(Boolean.TRUE);
        try {
            FSDAOManager.createSession().save(logRecord);
        } catch (Exception e) {
            logger.log(Level.WARNING, "The log record was not kept: " + e.getMessage());
        } finally {
            RECORDING.set(Boolean.FALSE);
        }
    }

    /**
     * Keeps a record of an error of the template (or the process of that name).
     */
    public void recordErrorInfo(String template, short type, Map parameters, String message, String ip, Throwable e) {
        record(LogRecord.ERROR, template, parameters, ip, message);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
    }

    /**
     * @return what keeps the server's records: the log itself
     */
    public FRLogger getRecordManager() {
        return this;
    }

    /**
     * Keeps a record of an execution of the template (or form) with the parameters, and the time it took.
     */
    public void recordExecuteInfo(String template, DeclareRecordType type, String parameters, long consume, String sql) {
        keep(new LogRecord(type.getTypeString(), template, parameters, null, consume + " ms" + (sql == null ? "" : " " + sql)));
    }

    /**
     * @return the parameters as the text of a record, name=value separated by commas
     */
    public static String createParamString(Map parameters) {
        StringBuilder sb = new StringBuilder();
        for (Object entry : parameters.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            sb.append(sb.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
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

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    /**
     * @return whether the log records of the server can be kept: they are, in the platform database
     */
    public boolean isRecordOK() {
        return true;
    }

    /**
     * Logs an error that the server's administrator, not only the template's author, should see.
     */
    public void errorWithServerLevel(String message, Throwable e) {
        error(message, e);
    }
}
