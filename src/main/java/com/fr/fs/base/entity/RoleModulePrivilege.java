package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege on a module of the platform.
 */
public class RoleModulePrivilege extends DAOBean {

    private long roleId;
    private long moduleid;
    private long view;
    private long authorized;

    public RoleModulePrivilege() {
    }

    public RoleModulePrivilege(long moduleid, long view, long authorized) {
        this.moduleid = moduleid;
        this.view = view;
        this.authorized = authorized;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public long getModuleid() {
        return moduleid;
    }

    public long getView() {
        return view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public void setModuleid(long moduleid) {
        this.moduleid = moduleid;
    }

    public void setView(long view) {
        this.view = view;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }
}
