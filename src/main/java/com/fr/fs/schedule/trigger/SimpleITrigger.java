package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;

import java.sql.Types;

/**
 * Runs the task every so many seconds: once more for each repeat, for ever when the repeats are -1.
 */
public class SimpleITrigger extends ITrigger {

    public static final ObjectTableMapper OBJECT_MAPPER = createTableMapper(SimpleITrigger.class, "fr_schedule_simpletrigger", new FieldColumnMapper[]{
            new CommonFieldColumnMapper("repeatInterval", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("repeatCount", Types.INTEGER, new ColumnSize(10), false)
    });

    private long repeatInterval;
    private int repeatCount;

    public SimpleITrigger() {
    }

    public SimpleITrigger(long repeatInterval, int repeatCount) {
        this.repeatInterval = repeatInterval;
        this.repeatCount = repeatCount;
    }

    protected ScheduleBuilder createScheduleBuilder() {
        return SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds((int) repeatInterval).withRepeatCount(repeatCount);
    }
}
