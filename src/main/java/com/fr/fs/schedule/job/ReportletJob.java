package com.fr.fs.schedule.job;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageWorkBook;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.Reportlet;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The run of a schedule task that its trigger fires: the task is read from the tables, and its reportlet run.
 */
public abstract class ReportletJob implements Job {

    /**
     * The key of the task's id in the job's data.
     */
    public static final String TASK_ID = "taskId";

    protected static FRLogger log = FRLogger.getLogger();

    protected ScheduleTask scheduleTask;
    protected String reportPath;
    protected Date scheduledFireTime;
    protected Reportlet reportlet;
    /**
     * The parameters of each run, name to value.
     */
    protected List record_list;
    /**
     * The parameters whose values are arrays.
     */
    protected List<Parameter> arrayParaList;

    private JobKey jobKey;

    public void execute(JobExecutionContext context) {
        jobKey = context.getJobDetail().getKey();
        long taskId = context.getMergedJobDataMap().getLong(TASK_ID);
        scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskId);
        if (scheduleTask == null) {
            return;
        }
        reportPath = scheduleTask.getReportletPath();
        scheduledFireTime = context.getScheduledFireTime();
        Calculator.clearThreadSavedParameters();
        if (scheduleTask.getScheduledOutput().getOutputFileActionList() != null) {
            scheduleTask.getScheduledOutput().synFileActionList();
        }
        executeReport();
        ScheduleTask stored = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskId);
        stored.setCounts(scheduleTask.getCounts());
        ScheduleContext.createDAOSession().saveOrUpdate(stored);
    }

    protected abstract void executeReport();

    protected abstract void dealWithException(Exception e);

    /**
     * @return the task's parameters: a value "=..." is a formula, an array gives an array of values
     */
    protected Parameter[] getExecuteParameter() {
        if (StringUtils.isBlank(scheduleTask.getTaskParameters())) {
            return new Parameter[0];
        }
        JSONArray array = new JSONArray(scheduleTask.getTaskParameters());
        Parameter[] parameters = new Parameter[array.length()];
        for (int i = 0; i < parameters.length; i++) {
            JSONObject jo = array.getJSONObject(i);
            Object value = jo.opt("value");
            if (value instanceof JSONArray) {
                FArray values = new FArray();
                for (int j = 0; j < ((JSONArray) value).length(); j++) {
                    values.add(((JSONArray) value).get(j));
                }
                value = values;
            } else if (value instanceof String && ((String) value).startsWith("=")) {
                value = new Formula((String) value);
            }
            parameters[i] = new Parameter(jo.getString("name"), value);
        }
        return parameters;
    }

    /**
     * @return whether the run makes its output: the task's execute formula, if it has one, is true for the
     * run's parameters
     */
    protected boolean checkExecuteFormula(Map parameters, PageWorkBook workbook) throws Exception {
        String formula = scheduleTask.getExecuteFormula();
        if (StringUtils.isBlank(formula)) {
            return true;
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        if (Boolean.TRUE.equals(calculator.eval(formula))) {
            return true;
        }
        log.info("[Schedule] The task '" + scheduleTask.getName() + "' makes no output: " + formula + " is not true for " + parameters);
        return false;
    }

    /**
     * Runs the task again after its repeat time, when it has not been run again as often as it may.
     */
    protected void restartTask() {
        if (scheduleTask.getCounts() >= scheduleTask.getRepeatTimes()) {
            return;
        }
        scheduleTask.setCounts(scheduleTask.getCounts() + 1);
        try {
            ScheduleContext.getScheduler().scheduleJob(TriggerBuilder.newTrigger().forJob(jobKey)
                    .startAt(new Date(System.currentTimeMillis() + scheduleTask.getRepeatTime() * 60000L)).build());
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }
}
