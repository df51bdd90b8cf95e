package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * The values a user filled into the report of a task and kept without passing it on.
 */
public class StashData extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(StashData.class, new Table("FR_PROCESS_STASH_DATA"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("taskImplId", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("reportPath", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("data", Types.VARCHAR, new ColumnSize(65536), true)
    });

    private long userId;
    private long taskImplId;
    private String reportPath;
    private String data;

    public StashData() {
    }

    public StashData(long userId, long taskImplId, String reportPath, String data) {
        this.userId = userId;
        this.taskImplId = taskImplId;
        this.reportPath = reportPath;
        this.data = data;
    }
}
