package com.fr.fs.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * An entry of type 3: a link to a web page.
 */
public class URLEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(URLEntry.class, "FR_T_URLENTRY", new FieldColumnMapper[]{
            new CommonFieldColumnMapper("url", Types.VARCHAR, new ColumnSize(1024), true)
    });

    private String url;

    public URLEntry() {
    }

    public URLEntry(String displayName, String description, String url) {
        super(displayName, description);
        this.url = url;
    }

    public int getEntryType() {
        return 3;
    }

    public JSONObject createJSONConfig() {
        return super.createJSONConfig().put("url", url);
    }
}
