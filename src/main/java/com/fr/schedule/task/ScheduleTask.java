package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.output.ScheduledOutput;

import java.sql.Types;

/**
 * A task of the schedule: the reportlet it runs, with its parameters (a JSON array of {name, value}: a value
 * "=..." is a formula, an array gives a run for each of its values), and its output. Its triggers say when it
 * runs. The output is made only when the execute formula, if it has one, is true for the run's parameters. A
 * failed run is run again after repeatTime minutes, at most repeatTimes times; counts tells how often it was.
 */
public class ScheduleTask {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class, new Table("fr_schedule_task"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("reportletPath", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("showType", Types.INTEGER, new ColumnSize(5), false),
            new CommonFieldColumnMapper("taskParameters", Types.VARCHAR, "transmitParameters", new ColumnSize(1023), true),
            new CompatiableIDFCMapper(ScheduledOutput.class, "scheduledOutput", Types.BIGINT, "outputId", new ColumnSize(10), true),
            new CommonFieldColumnMapper("executeFormula", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("repeatTime", Types.INTEGER, new ColumnSize(10), false),
            new CommonFieldColumnMapper("repeatTimes", Types.INTEGER, new ColumnSize(10), false),
            new CommonFieldColumnMapper("counts", Types.INTEGER, new ColumnSize(5), false)
    });

    private long id = -1;
    private String name;
    private String reportletPath;
    private int showType;
    private String taskParameters;
    private ScheduledOutput scheduledOutput;
    private String executeFormula;
    private int repeatTime;
    private int repeatTimes;
    private int counts;

    public ScheduleTask() {
    }

    public ScheduleTask(String name, String reportletPath, String taskParameters, ScheduledOutput scheduledOutput) {
        this.name = name;
        this.reportletPath = reportletPath;
        this.taskParameters = taskParameters;
        this.scheduledOutput = scheduledOutput;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(String taskParameters) {
        this.taskParameters = taskParameters;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public int getRepeatTime() {
        return repeatTime;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
