package com.fr.bi.fs;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A BI report a user made.
 */
public class BIReportNode extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(BIReportNode.class, new Table("FR_T_BIREPORTNODE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("reportName", Types.VARCHAR, new ColumnSize(255), false)
    });

    private long userId;
    private String reportName;
}
