package com.fr.fs.web.platform.entry;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

/**
 * An entry of type 4: an analysis of a template.
 */
public class AnalysisEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(AnalysisEntry.class, "FR_T_ANALYSISENTRY", new FieldColumnMapper[0]);

    public int getEntryType() {
        return 4;
    }
}
