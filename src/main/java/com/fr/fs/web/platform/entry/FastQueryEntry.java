package com.fr.fs.web.platform.entry;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

/**
 * An entry of type 6: a fast query.
 */
public class FastQueryEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(FastQueryEntry.class, "FR_T_FASTQUERYENTRY", new FieldColumnMapper[0]);

    public int getEntryType() {
        return 6;
    }
}
