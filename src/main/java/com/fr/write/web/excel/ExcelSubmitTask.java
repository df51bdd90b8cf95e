package com.fr.write.web.excel;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * A task of submitting an Excel file through a write template, kept in the platform database.
 */
public class ExcelSubmitTask extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ExcelSubmitTask.class, new Table("FR_EXCEL_SUBMIT_TASK"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("reportPath", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), true)
    });

    private String name;
    private String reportPath;
    private Date createTime;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the write template, under the reportlets folder
     */
    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public JSONObject createJSONObject() {
        return new JSONObject().put("id", id).put("name", name).put("reportPath", reportPath)
                .put("createTime", createTime == null ? null : DateUtils.DATETIMEFORMAT2.format(createTime));
    }
}
