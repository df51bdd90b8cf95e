package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.ScheduleBuilder;

import java.sql.Types;

/**
 * Runs the task every so many days, weeks, months or years (the unit: DAY, WEEK, MONTH, YEAR, …), by the
 * calendar: a month later is the same day of the next month.
 */
public class CalendarITrigger extends ITrigger {

    public static final ObjectTableMapper OBJECT_MAPPER = createTableMapper(CalendarITrigger.class, "fr_schedule_calendartrigger", new FieldColumnMapper[]{
            new CommonFieldColumnMapper("repeatUnit", Types.VARCHAR, new ColumnSize(10), false),
            new CommonFieldColumnMapper("repeatInterval", Types.INTEGER, new ColumnSize(10), false)
    });

    private String repeatUnit;
    private int repeatInterval;

    public CalendarITrigger() {
    }

    public CalendarITrigger(String repeatUnit, int repeatInterval) {
        this.repeatUnit = repeatUnit;
        this.repeatInterval = repeatInterval;
    }

    protected ScheduleBuilder createScheduleBuilder() {
        return CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withInterval(repeatInterval, DateBuilder.IntervalUnit.valueOf(repeatUnit));
    }
}
