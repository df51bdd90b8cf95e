package com.fr.schedule.web;

import com.fr.report.module.ReportletGenerator;

/**
 * The reportlets of the schedule's saved report files.
 */
public class ScheduleReportletGenerator implements ReportletGenerator {

    private static final ScheduleReportletGenerator INSTANCE = new ScheduleReportletGenerator();

    private ScheduleReportletGenerator() {
    }

    public static ScheduleReportletGenerator getInstance() {
        return INSTANCE;
    }
}
