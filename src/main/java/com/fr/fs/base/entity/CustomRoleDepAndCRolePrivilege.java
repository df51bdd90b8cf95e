package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A custom role's department and custom role management privilege.
 */
public class CustomRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDepAndCRolePrivilege.class, new Table("FR_T_CUSTOMROLE_DEPANDCROLE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleid", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(2), false),
            new CommonFieldColumnMapper("deporcroleid", Types.BIGINT, new ColumnSize(10), false)
    });

    private String roleName;

    public CustomRoleDepAndCRolePrivilege() {
    }

    public CustomRoleDepAndCRolePrivilege(long id) {
        this.id = id;
    }

    /**
     * A privilege of a role synchronised from a data set, which is known by its name.
     */
    public CustomRoleDepAndCRolePrivilege(long roleid, int type, long deporcroleid, String roleName) {
        setRoleid(roleid);
        setType(type);
        setDeporcroleid(deporcroleid);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
