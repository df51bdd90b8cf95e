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
 * A department; pid is the id of the department above it.
 */
public class Department extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Department.class, new Table("FR_T_DEPARTMENT"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("pid", Types.BIGINT, new ColumnSize(10), false)
    });

    private String name;
    private String description;
    private long pid;

    public Department() {
    }

    public Department(long id) {
        this.id = id;
    }

    public Department(String name, String description, long pid) {
        this.name = name;
        this.description = description;
        this.pid = pid;
    }

    public Department(Long id, String name, String description, long pid) {
        this(name, description, pid);
        this.id = id.longValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public JSONObject createJSONConfig() {
        return new JSONObject().put("id", id).put("text", name).put("pid", pid).put("description", description);
    }
}
