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
 * The role of the users who hold a post in a department.
 */
public class CompanyRole extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class, new Table("FR_T_COMPANYROLE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("postId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("departmentId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
    });

    private long postId;
    private long departmentId;
    private String description;

    public CompanyRole() {
    }

    public CompanyRole(long id) {
        this.id = id;
    }

    public CompanyRole(long postId, long departmentId, String description) {
        this.postId = postId;
        this.departmentId = departmentId;
        this.description = description;
    }

    public long getPostId() {
        return postId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public JSONObject createJSONConfig() {
        return new JSONObject().put("id", id).put("departmentid", departmentId).put("postid", postId).put("description", description);
    }

    public boolean equals(Object obj) {
        return obj instanceof CompanyRole && ((CompanyRole) obj).id == id;
    }

    public int hashCode() {
        return (int) id;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
