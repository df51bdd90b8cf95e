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
 * An entry a user keeps among his favourites.
 */
public class FavoriteNode extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FavoriteNode.class, new Table("FR_T_FAVORITENODE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(2), false),
            new CommonFieldColumnMapper("entryid", Types.BIGINT, new ColumnSize(10), false)
    });

    private long userid;
    private int type;
    private long entryid;

    public FavoriteNode() {
    }

    public FavoriteNode(long userid, int type, long entryid) {
        this.userid = userid;
        this.type = type;
        this.entryid = entryid;
    }

    public int getType() {
        return type;
    }

    public long getEntryid() {
        return entryid;
    }

    public long getUserId() {
        return userid;
    }
}
