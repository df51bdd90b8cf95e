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

    /**
     * Adds the nanoseconds the filter of a cell took.
     */
    public synchronized void addCellFilterTime(String cell, long nanos) {
        Long old = cellFilterTimes.get(cell);
        cellFilterTimes.put(cell, Long.valueOf(nanos + (old == null ? 0 : old.longValue())));
    }
}
