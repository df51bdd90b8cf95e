package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A custom role's home page privilege.
 */
public class CustomRoleHomePagePrivilege extends RoleHomePagePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleHomePagePrivilege.class, new Table("FR_T_CUSTOMROLE_HOMEPAGE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("homePageId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(1), false)
    });

    private String roleName;

    public CustomRoleHomePagePrivilege() {
    }

    public CustomRoleHomePagePrivilege(long id) {
        this.id = id;
    }

    /**
     * A privilege of a role synchronised from a data set, which is known by its name.
     */
    public CustomRoleHomePagePrivilege(long roleId, long homePageId, long view, String roleName) {
        setRoleId(roleId);
        setHomePageId(homePageId);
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
