package com.fr.fs.control.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A row of the relation of BI reports and the users they are shared with.
 */
public class BISharedReport extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(BISharedReport.class, new Table("FR_T_BISHAREDREPORT"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("templateId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false)
    });

    long templateId;
    long userId;
}
