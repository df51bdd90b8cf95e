package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * Links the output of a schedule to the file entry that shows it in the platform.
 */
public class ScheduleLinkOutput extends DAOBean {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class, new Table("FR_T_SCHEDULELINKOUTPUT"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("outputId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("fileEntryId", Types.BIGINT, new ColumnSize(10), false)
    });

    private long outputId;
    private long fileEntryId;

    public ScheduleLinkOutput() {
    }

    public ScheduleLinkOutput(long outputId, long fileEntryId) {
        this.outputId = outputId;
        this.fileEntryId = fileEntryId;
    }

    public long getFileEntryId() {
        return fileEntryId;
    }
}
