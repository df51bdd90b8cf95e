package com.fr.web.core.process.reportprocess;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.SystemToast;

/**
 * An alert to a user that a task has waited for him too long.
 */
public class AlertToast extends SystemToast {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(AlertToast.class, "FR_PROCESS_ALERT_TOAST");

    public AlertToast() {
    }

    public AlertToast(long taskImplId, long taskId, long userId, String name, String reportPath) {
        super(taskImplId, taskId, userId, name, reportPath);
    }
}
