package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A custom role's template privilege.
 */
public class CustomRoleTemplatePrivilege extends RoleTemplatePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleTemplatePrivilege.class, new Table("FR_T_CUSTOMROLE_TEMPLATE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("page", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("write", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("design", Types.BIGINT, new ColumnSize(1), false)
    });

    private String roleName;

    public CustomRoleTemplatePrivilege() {
    }

    public CustomRoleTemplatePrivilege(long id) {
        this.id = id;
    }

    /**
     * A privilege of a role synchronised from a data set, which is known by its name.
     */
    public CustomRoleTemplatePrivilege(long roleId, String path, long page, long write, long design, String roleName) {
        super(path, page, write, design);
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
