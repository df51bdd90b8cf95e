package com.fr.fs.control.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A row of the relation of users and custom roles.
 */
public class UserCustomRole extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserCustomRole.class, new Table("FR_T_CUSTOMROLE_USER"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("customRoleId", Types.BIGINT, new ColumnSize(10), false)
    });

    long userId;
    long customRoleId;

    public UserCustomRole() {
    }

    UserCustomRole(long userId, long customRoleId) {
        this.userId = userId;
        this.customRoleId = customRoleId;
    }
}
