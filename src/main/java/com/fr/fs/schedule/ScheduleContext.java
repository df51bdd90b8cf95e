package com.fr.fs.schedule;

import com.fr.fs.AbstractFSPlate;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.job.ReportletJob;
import com.fr.fs.schedule.job.ViewReportletJob;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.FRLogger;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The scheduler of the schedule tasks (Quartz, its jobs held in memory and made again from the tables on
 * each start), and the sessions of the schedule's tables.
 */
public class ScheduleContext {

    private static final Class[] TRIGGER_CLASSES = {OnceITrigger.class, SimpleITrigger.class, CalendarITrigger.class, CronExpressionITrigger.class};

    private static Scheduler scheduler;

    private ScheduleContext() {
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static void setScheduler(Scheduler scheduler) {
        ScheduleContext.scheduler = scheduler;
    }

    public static ScheduleDAOSession createDAOSession() {
        return new ScheduleDAOSession(ScheduleDAOProperties.getInstance());
    }

    /**
     * Starts the schedule of the plate, when the licence opens it: its tables, brought up to date, and the
     * scheduler with the stored tasks.
     */
    public static synchronized void start(AbstractFSPlate plate) {
        if (!plate.isSupport()) {
            FRLogger.getLogger().error("[Schedule] " + new RegistEditionException(VT4FR.SCHEDULE).getMessage());
            return;
        }
        plate.mappers4Register();
        try {
            createDAOSession().createTables();
            plate.refreshManager();
            startScheduler();
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * Starts the scheduler, with the tasks of the tables.
     */
    public static synchronized void startScheduler() throws Exception {
        if (scheduler != null) {
            return;
        }
        Properties properties = new Properties();
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "ScheduleContext");
        properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_PREFIX + ".threadCount", "3");
        scheduler = new StdSchedulerFactory(properties).getScheduler();
        scheduler.start();
        List tasks = createDAOSession().list(ScheduleTask.class);
        for (int i = 0; i < tasks.size(); i++) {
            scheduleTask((ScheduleTask) tasks.get(i));
        }
    }

    /**
     * Gives the task's triggers that fire again to the scheduler, in place of those it had.
     */
    public static void scheduleTask(ScheduleTask task) throws Exception {
        Set<Trigger> triggers = new HashSet<Trigger>();
        Date now = new Date();
        for (int i = 0; i < TRIGGER_CLASSES.length; i++) {
            List list = createDAOSession().listByFieldValues(TRIGGER_CLASSES[i], Collections.singletonMap("taskId", Long.valueOf(task.getId())));
            for (int j = 0; j < list.size(); j++) {
                Trigger trigger = ((ITrigger) list.get(j)).createTrigger();
                if (trigger.getFireTimeAfter(now) != null) {
                    triggers.add(trigger);
                }
            }
        }
        JobDetail job = JobBuilder.newJob(ViewReportletJob.class).withIdentity(String.valueOf(task.getId()))
                .usingJobData(ReportletJob.TASK_ID, Long.valueOf(task.getId())).build();
        scheduler.deleteJob(job.getKey());
        if (!triggers.isEmpty()) {
            scheduler.scheduleJob(job, triggers, true);
        }
    }
}
