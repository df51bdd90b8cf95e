package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A custom role's entry privilege.
 */
public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleEntryPrivilege.class, new Table("FR_T_CUSTOMROLE_ENTRY_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(2), false),
            new CommonFieldColumnMapper("entryid", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("authorized", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("edit", Types.BIGINT, new ColumnSize(1), false)
    });

    private String roleName;

    public CustomRoleEntryPrivilege() {
    }

    public CustomRoleEntryPrivilege(long id) {
        this.id = id;
    }

    public CustomRoleEntryPrivilege(long roleId, int type, long entryid, long view, long authorized, long edit) {
        setRoleId(roleId);
        setType(type);
        setEntryid(entryid);
        setView(view);
        setAuthorized(authorized);
        setEdit(edit);
    }

    /**
     * @return the name of the role, for a role synchronised from a data set
     */
    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
