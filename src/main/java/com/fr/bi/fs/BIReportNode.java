package com.fr.bi.fs;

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
 * A BI report a user made.
 */
public class BIReportNode extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(BIReportNode.class, new Table("FR_T_BIREPORTNODE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("reportName", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), true),
            new CommonFieldColumnMapper("modifyTime", Types.TIMESTAMP, new ColumnSize(10), true),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
    });

    private long userId;
    private String path;
    private String reportName;
    private Date createTime;
    private Date modifyTime;
    private String description;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
