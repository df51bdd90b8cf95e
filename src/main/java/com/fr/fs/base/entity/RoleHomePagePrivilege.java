package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege on a home page.
 */
public class RoleHomePagePrivilege extends DAOBean {

    private long roleId;
    private long homePageId;
    private long view = 1;

    public long getRoleId() {
        return roleId;
    }

    public long getHomePageId() {
        return homePageId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setHomePageId(long homePageId) {
        this.homePageId = homePageId;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }
}
