package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;

import java.sql.Types;

/**
 * Runs the task at the times of a cron expression (seconds minutes hours day-of-month month day-of-week [year]).
 */
public class CronExpressionITrigger extends ITrigger {

    public static final ObjectTableMapper OBJECT_MAPPER = createTableMapper(CronExpressionITrigger.class, "fr_schedule_crontrigger", new FieldColumnMapper[]{
            new CommonFieldColumnMapper("cronExpression", Types.VARCHAR, new ColumnSize(255), false)
    });

    private String cronExpression;

    public CronExpressionITrigger() {
    }

    public CronExpressionITrigger(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    protected ScheduleBuilder createScheduleBuilder() {
        return CronScheduleBuilder.cronSchedule(cronExpression);
    }
}
