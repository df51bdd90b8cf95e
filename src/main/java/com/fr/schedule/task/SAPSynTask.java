package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A task that copies data from an SAP system on a timer, kept in the schedule's tables. No code of this server
 * runs one: only its table is made.
 */
public class SAPSynTask {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(SAPSynTask.class, new Table("fr_schedule_saptask"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false)
    });

    private long id = -1;
    private String name;
}
