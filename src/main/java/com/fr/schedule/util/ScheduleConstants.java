package com.fr.schedule.util;

import java.util.Random;

/**
 * What the schedule shares.
 */
public class ScheduleConstants {

    /**
     * Makes the names of output files unique.
     */
    public static final Random RANDOM = new Random();

    private ScheduleConstants() {
    }
}
