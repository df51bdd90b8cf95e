package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A template a custom role may submit Excel files to, by its path ("/" first).
 */
public class CustomRoleExcelSubmit extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleExcelSubmit.class, new Table("FR_T_CUSTOMROLE_EXCELSUBMIT"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false)
    });

    private long roleId;
    private String path;

    public CustomRoleExcelSubmit() {
    }

    public CustomRoleExcelSubmit(long roleId, String path) {
        this.roleId = roleId;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
