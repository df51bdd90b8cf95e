package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A company role's module privilege.
 */
public class CompanyRoleModulePrivilege extends RoleModulePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleModulePrivilege.class, new Table("FR_T_COMPANYROLE_MODULE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("moduleid", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("authorized", Types.BIGINT, new ColumnSize(1), false)
    });

    public CompanyRoleModulePrivilege() {
    }

    public CompanyRoleModulePrivilege(long id) {
        this.id = id;
    }
}
