package com.fr.web.core.process.reportprocess;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.SystemToast;

/**
 * A reminder to a user that a task came to him.
 */
public class RemindToast extends SystemToast {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(RemindToast.class, "FR_PROCESS_REMIND_TOAST");

    public RemindToast() {
    }

    public RemindToast(long taskImplId, long taskId, long userId, String context, String reportPath) {
        super(taskImplId, taskId, userId, context, reportPath);
    }
}
