package com.fr.fs.web.platform.entry;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

/**
 * An entry of type 8: a report workflow.
 */
public class ReportProcessEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(ReportProcessEntry.class, "FR_T_REPORTPROCESSENTRY", new FieldColumnMapper[0]);

    public int getEntryType() {
        return 8;
    }
}
