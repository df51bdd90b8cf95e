package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A custom role's data connection privilege.
 */
public class CustomRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDataConnectionPrivilege.class, new Table("FR_T_CUSTOMROLE_DATACONNECTION_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(1), false)
    });

    private String roleName;

    public CustomRoleDataConnectionPrivilege() {
    }

    public CustomRoleDataConnectionPrivilege(long id) {
        this.id = id;
    }

    /**
     * A privilege of a role synchronised from a data set, which is known by its name.
     */
    public CustomRoleDataConnectionPrivilege(long roleId, String name, long view, String roleName) {
        setRoleId(roleId);
        setName(name);
        setView(view);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
