package com.fr.schedule;

import com.fr.report.module.TemplateWorkBookSearch;

/**
 * Finds the report file a schedule task saved for a template and its parameters.
 */
public class ScheduleSearch implements TemplateWorkBookSearch {

    private static final ScheduleSearch INSTANCE = new ScheduleSearch();

    private ScheduleSearch() {
    }

    public static ScheduleSearch getInstance() {
        return INSTANCE;
    }
}
