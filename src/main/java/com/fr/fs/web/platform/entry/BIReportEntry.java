package com.fr.fs.web.platform.entry;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

/**
 * An entry of type 7: a BI report.
 */
public class BIReportEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(BIReportEntry.class, "FR_T_BIREPORTENTRY", new FieldColumnMapper[0]);

    public int getEntryType() {
        return 7;
    }
}
