package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A company role's template privilege.
 */
public class CompanyRoleTemplatePrivilege extends RoleTemplatePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleTemplatePrivilege.class, new Table("FR_T_COMPANYROLE_TEMPLATE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("page", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("write", Types.BIGINT, new ColumnSize(1), false),
            new CommonFieldColumnMapper("design", Types.BIGINT, new ColumnSize(1), false)
    });

    public CompanyRoleTemplatePrivilege() {
    }

    public CompanyRoleTemplatePrivilege(long id) {
        this.id = id;
    }
}
