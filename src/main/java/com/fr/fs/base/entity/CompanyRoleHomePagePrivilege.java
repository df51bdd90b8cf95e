package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A company role's home page privilege.
 */
public class CompanyRoleHomePagePrivilege extends RoleHomePagePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleHomePagePrivilege.class, new Table("FR_T_COMPANYROLE_HOMEPAGE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("homePageId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(1), false)
    });

    public CompanyRoleHomePagePrivilege() {
    }

    public CompanyRoleHomePagePrivilege(long id) {
        this.id = id;
    }
}
