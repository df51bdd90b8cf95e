package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's ES privilege on an entry of the platform's directory, given by the entry's type and id.
 */
public abstract class RoleESPrivilege extends DAOBean {

    private long roleId;
    private int type;
    private long entryid;

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }
}
