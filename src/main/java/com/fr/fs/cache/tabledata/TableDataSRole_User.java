package com.fr.fs.cache.tabledata;

/**
 * A user of a data set who holds a custom role, by the user's name.
 */
public class TableDataSRole_User {

    private final long id;
    private final long sRoleId;
    private final String userName;

    public TableDataSRole_User(long id, long sRoleId, String userName) {
        this.id = id;
        this.sRoleId = sRoleId;
        this.userName = userName;
    }

    public long getId() {
        return id;
    }

    public long getsRoleId() {
        return sRoleId;
    }

    public String getUserName() {
        return userName;
    }
}
