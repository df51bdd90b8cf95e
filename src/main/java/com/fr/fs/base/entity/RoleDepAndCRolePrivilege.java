package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege to manage a department (type 1), a custom role (type 2), or all departments (type 0, id -1)
 * or all custom roles (type 0, id -2).
 */
public class RoleDepAndCRolePrivilege extends DAOBean {

    private long roleid;
    private int type;
    private long deporcroleid;

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }

    public void setDeporcroleid(long deporcroleid) {
        this.deporcroleid = deporcroleid;
    }
}
