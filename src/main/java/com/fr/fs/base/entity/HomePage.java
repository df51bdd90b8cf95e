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
 * A home page the platform opens after login; of several a user may see, the one with the highest sort index wins.
 */
public class HomePage extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(HomePage.class, new Table("FR_T_HOMEPAGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("url", Types.VARCHAR, new ColumnSize(1024), false),
            new CommonFieldColumnMapper("sortindex", Types.BIGINT, new ColumnSize(10), false)
    });

    private String url;
    private long sortindex;

    public String getUrl() {
        return url;
    }

    public long getSortindex() {
        return sortindex;
    }
}
