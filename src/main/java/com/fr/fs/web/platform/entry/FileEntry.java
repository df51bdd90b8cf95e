package com.fr.fs.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * An entry of type 1: a file the platform offers for download.
 */
public class FileEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(FileEntry.class, "FR_T_FILEENTRY", new FieldColumnMapper[]{
            new CommonFieldColumnMapper("filePath", Types.VARCHAR, new ColumnSize(1024), true)
    });

    private String filePath;

    public FileEntry() {
    }

    public FileEntry(String displayName, String description, String filePath) {
        super(displayName, description);
        this.filePath = filePath;
    }

    public int getEntryType() {
        return 1;
    }

    public JSONObject createJSONConfig() {
        return super.createJSONConfig().put("filePath", filePath);
    }
}
