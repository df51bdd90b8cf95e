package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.Date;

/**
 * What happened to the workflow: who did what to which task of which process, and when.
 */
public class ProcessLog extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessLog.class, new Table("FR_PROCESS_LOG"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
            new CommonFieldColumnMapper("userName", Types.VARCHAR, new ColumnSize(100), true),
            new CommonFieldColumnMapper("processName", Types.VARCHAR, new ColumnSize(50), true),
            new CommonFieldColumnMapper("taskName", Types.VARCHAR, new ColumnSize(50), true),
            new CommonFieldColumnMapper("message", Types.VARCHAR, new ColumnSize(1024), true),
            new CommonFieldColumnMapper("time", Types.TIMESTAMP, new ColumnSize(10), false)
    });

    private String userName;
    private String processName;
    private String taskName;
    private String message;
    private Date time = new Date();

    public ProcessLog() {
    }

    public ProcessLog(String userName, String processName, String taskName, String message) {
        this.userName = userName;
        this.processName = processName;
        this.taskName = taskName;
        this.message = message;
    }
}
