package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A custom role's module privilege.
 */
public class CustomRoleModulePrivilege extends RoleModulePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleModulePrivilege.class, new Table("FR_T_CUSTOMROLE_MODULE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("moduleid", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("authorized", Types.BIGINT, new ColumnSize(1), false)
    });

    private String roleName;

    public CustomRoleModulePrivilege() {
    }

    public CustomRoleModulePrivilege(long id) {
        this.id = id;
    }

    /**
     * A privilege of a role synchronised from a data set, which is known by its name.
     */
    public CustomRoleModulePrivilege(long roleId, long moduleid, long view, long authorized, String roleName) {
        super(moduleid, view, authorized);
        setRoleId(roleId);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
