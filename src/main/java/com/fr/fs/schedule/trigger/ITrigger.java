package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.stable.ArrayUtils;
import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import java.sql.Types;
import java.util.Date;

/**
 * When a schedule task runs: from its start time (now when it has none) to its end time (none: for ever),
 * at the times its kind gives. Each kind is kept in a table of its own, with the id of its task.
 */
public abstract class ITrigger {

    private long id = -1;
    private long taskId;
    private Date startTime;
    private Date endTime;

    /**
     * The table of a trigger class: the columns of all triggers, then its own.
     */
    protected static ObjectTableMapper createTableMapper(Class clazz, String table, FieldColumnMapper[] own) {
        return new ObjectTableMapper(clazz, new Table(table), (FieldColumnMapper[]) ArrayUtils.addAll(new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("taskId", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, new ColumnSize(10), true),
                new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, new ColumnSize(10), true)
        }, own));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the times of this kind
     */
    protected abstract ScheduleBuilder createScheduleBuilder();

    /**
     * @return the Quartz trigger of this one, in the group of its task
     */
    public Trigger createTrigger() {
        TriggerBuilder builder = TriggerBuilder.newTrigger().withIdentity(getClass().getSimpleName() + id, String.valueOf(taskId))
                .startAt(startTime == null ? new Date() : startTime).withSchedule(createScheduleBuilder());
        if (endTime != null) {
            builder.endAt(endTime);
        }
        return builder.build();
    }
}
