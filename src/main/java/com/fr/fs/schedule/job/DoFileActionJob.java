package com.fr.fs.schedule.job;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Does the output actions of a task on the files of its run, and records how each went in the log.
 */
public class DoFileActionJob {

    private DoFileActionJob() {
    }

    public static void doFileAction(ScheduleTask task, List files) {
        FileActionList list = task.getScheduledOutput().getOutputFileActionList();
        if (list == null) {
            return;
        }
        OutputFileAction[] actions = {list.getEmailNotification(), list.getFtpTransmission(), list.getPrintRWorkbookAction(),
                list.getClassOutputFileAction(), list.getPushOutputFileAction()};
        File[] all = (File[]) files.toArray(new File[files.size()]);
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] != null) {
                try {
                    actions[i].doFileAction(actions[i].getFilesToDealWith(all));
                    recordSuccess(task, null);
                } catch (Exception e) {
                    recordError(task, e, files, null);
                }
            }
        }
    }

    /**
     * Records that an output action of the task's run (for the user, if one is given) was done.
     */
    public static void recordSuccess(ScheduleTask task, String userName) {
        FRLogger.getLogger().scheduleInfo(task.getName(), Inter.getLocText("Schedule_Action_Success") + forUser(userName));
    }

    /**
     * Records that an output action of the task's run on the files (for the user, if one is given) failed.
     */
    public static void recordError(ScheduleTask task, Exception e, List files, String userName) {
        FRLogger.getLogger().scheduleError(task.getName(), Inter.getLocText("Schedule_Action_Failed") + " " + files + forUser(userName), e);
    }

    private static String forUser(String userName) {
        return StringUtils.isBlank(userName) ? "" : ScheduleLogUtils.combineByBrackets("User", userName);
    }
}
