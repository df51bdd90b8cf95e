package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.control.UserControl;

import java.sql.Types;

/**
 * Tells a user of a new entry (a file a schedule made for him); entryid is the type followed by the id.
 */
public class UserEntryNotification extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserEntryNotification.class, new Table("FR_T_USERENTRYNOTIFICATION"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("entryid", Types.VARCHAR, new ColumnSize(20), false)
    });

    private long userid;
    private String entryid;

    public UserEntryNotification() {
    }

    /**
     * The entry (its type, then its id) has news for the user of the name.
     */
    public UserEntryNotification(String username, String entryid) throws Exception {
        this.userid = UserControl.getInstance().getUser(username).longValue();
        this.entryid = entryid;
    }
}
