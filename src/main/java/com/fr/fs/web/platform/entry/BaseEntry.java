package com.fr.fs.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.sql.Types;

/**
 * What all entries have: a folder above them (0 for the top), a name to show, a description and a place among their siblings.
 */
public abstract class BaseEntry extends DAOBean implements Entry {

    private long parentId;
    private String displayName;
    private String description;
    private int sortindex;

    protected BaseEntry() {
    }

    protected BaseEntry(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * The table of an entry class: the columns of all entries, then its own.
     */
    protected static ObjectTableMapper createTableMapper(Class clazz, String table, FieldColumnMapper[] own) {
        return new ObjectTableMapper(clazz, new Table(table), (FieldColumnMapper[]) ArrayUtils.addAll(new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("displayName", Types.VARCHAR, new ColumnSize(255), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true),
                new CommonFieldColumnMapper("sortindex", Types.INTEGER, new ColumnSize(10), false)
        }, own));
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSortindex() {
        return sortindex;
    }

    public void setSortindex(int sortindex) {
        this.sortindex = sortindex;
    }

    public JSONObject createJSONConfig() {
        return new JSONObject().put("id", id).put("entryType", getEntryType()).put("parentId", parentId)
                .put("text", displayName).put("description", description).put("sortindex", sortindex);
    }
}
