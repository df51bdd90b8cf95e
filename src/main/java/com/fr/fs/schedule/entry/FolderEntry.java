package com.fr.fs.schedule.entry;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.web.platform.entry.BaseEntry;

/**
 * A folder of the platform's directory (entry type 0).
 */
public class FolderEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(FolderEntry.class, "FR_T_FOLDERENTRY", new FieldColumnMapper[0]);

    public FolderEntry() {
    }

    public FolderEntry(String displayName, String description) {
        super(displayName, description);
    }

    public int getEntryType() {
        return 0;
    }
}
