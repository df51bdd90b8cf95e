package com.fr.performance;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps how long the steps of executions take.
 */
public class PerformanceManager {

    private static final PerformanceManager RECORDER = new PerformanceManager();

    private final Map<String, Long> cellFilterTimes = new HashMap<String, Long>();

    private PerformanceManager() {
    }

    public static PerformanceManager getRecorder() {
        return RECORDER;
    }

    public static RecorderManager getRecorderManager() {
        return RecorderManager.INSTANCE;
    }

    /**
     * Whether the steps of executions are recorded, for all threads and for the current one.
     */
    public static class RecorderManager {

        private static final RecorderManager INSTANCE = new RecorderManager();

        private boolean enabled = true;
        private final ThreadLocal<Boolean> threadEnabled = new ThreadLocal<Boolean>();

        public boolean isEnabled() {
            Boolean thread = threadEnabled.get();
            return thread == null ? enabled : thread.booleanValue();
        }

        public void setThreadEnabled(boolean enabled) {
            threadEnabled.set(Boolean.valueOf(enabled));
        }
    }

    /**
     * Adds the nanoseconds the filter of a cell took.
     */
    public synchronized void addCellFilterTime(String cell, long nanos) {
        Long old = cellFilterTimes.get(cell);
        cellFilterTimes.put(cell, Long.valueOf(nanos + (old == null ? 0 : old.longValue())));
    }
}
