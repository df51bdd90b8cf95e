package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * A role given to users by name.
 */
public class CustomRole extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRole.class, new Table("FR_T_CUSTOMROLE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(50), false),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
    });

    private String rolename;
    private String description;

    public CustomRole() {
    }

    public CustomRole(long id) {
        this.id = id;
    }

    public CustomRole(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public JSONObject createJSONConfig() {
        return new JSONObject().put("id", id).put("rolename", rolename).put("description", description);
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomRole && ((CustomRole) obj).id == id;
    }

    public int hashCode() {
        return (int) id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
