package com.fr.fs.schedule.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * A template of reportlets/ in the platform's directory (entry type 2).
 */
public class ReportletEntry extends BaseEntry {

    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(ReportletEntry.class, "FR_T_REPORTLETENTRY", new FieldColumnMapper[]{
            new CommonFieldColumnMapper("webletPath", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("showType", Types.INTEGER, new ColumnSize(5), false),
            new CommonFieldColumnMapper("transmitParameters", Types.VARCHAR, new ColumnSize(1023), true)
    });

    private String webletPath;
    private int showType;
    private String transmitParameters;

    public ReportletEntry() {
    }

    public ReportletEntry(String displayName, String description, String webletPath) {
        super(displayName, description);
        this.webletPath = webletPath;
    }

    public int getEntryType() {
        return 2;
    }

    public String getWebletPath() {
        return webletPath;
    }

    /**
     * @return how the template is shown (1: by pages)
     */
    public int getShowType() {
        return showType;
    }

    /**
     * @return the parameters the template is opened with
     */
    public String getTransmitParameters() {
        return transmitParameters;
    }

    public JSONObject createJSONConfig() {
        return super.createJSONConfig().put("webletPath", webletPath);
    }
}
