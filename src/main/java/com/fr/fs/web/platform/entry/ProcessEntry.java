package com.fr.fs.web.platform.entry;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

/**
 * An entry of type 5: a workflow of the platform.
 */
public class ProcessEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(ProcessEntry.class, "FR_T_PROCESSENTRY", new FieldColumnMapper[0]);

    public int getEntryType() {
        return 5;
    }
}
