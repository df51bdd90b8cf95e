package com.fr.fs.schedule.trigger;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;

import java.util.Date;

/**
 * Runs the task once, at its start time.
 */
public class OnceITrigger extends ITrigger {

    public static final ObjectTableMapper OBJECT_MAPPER = createTableMapper(OnceITrigger.class, "fr_schedule_oncetrigger", new FieldColumnMapper[0]);

    public OnceITrigger() {
    }

    public OnceITrigger(Date startTime) {
        setStartTime(startTime);
    }

    protected ScheduleBuilder createScheduleBuilder() {
        return SimpleScheduleBuilder.simpleSchedule();
    }
}
