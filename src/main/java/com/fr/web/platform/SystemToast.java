package com.fr.web.platform;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * A message (toast) that waits for a user of the platform: about a task of the workflow (taskImplId, taskId), with
 * its text and the report it is about.
 */
public abstract class SystemToast extends DAOBean {

    private long taskImplId;
    private long taskId;
    private long userId;
    private String message;
    private String reportPath;
    private Date createTime = new Date();

    protected SystemToast() {
    }

    protected SystemToast(long taskImplId, long taskId, long userId, String message, String reportPath) {
        this.taskImplId = taskImplId;
        this.taskId = taskId;
        this.userId = userId;
        this.message = message;
        this.reportPath = reportPath;
    }

    protected static ObjectTableMapper createTableMapper(Class clazz, String table) {
        return new ObjectTableMapper(clazz, new Table(table), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                new CommonFieldColumnMapper("taskImplId", Types.BIGINT, new ColumnSize(8), false),
                new CommonFieldColumnMapper("taskId", Types.BIGINT, new ColumnSize(8), false),
                new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(8), false),
                new CommonFieldColumnMapper("message", Types.VARCHAR, new ColumnSize(1024), true),
                new CommonFieldColumnMapper("reportPath", Types.VARCHAR, new ColumnSize(255), true),
                new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false)
        });
    }

    public long getTaskImplId() {
        return taskImplId;
    }

    public long getUserId() {
        return userId;
    }

    public JSONObject createJSONObject() {
        return new JSONObject().put("id", id).put("taskImplId", taskImplId).put("taskId", taskId)
                .put("message", message).put("reportPath", reportPath);
    }
}
