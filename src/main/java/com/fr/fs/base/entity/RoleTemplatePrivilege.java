package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege on a template or a folder of reportlets/: page (view), write and design, 1 when given.
 */
public class RoleTemplatePrivilege extends DAOBean {

    private long roleId;
    private String path;
    private long page;
    private long write;
    private long design;

    public RoleTemplatePrivilege() {
    }

    public RoleTemplatePrivilege(String path, long page, long write, long design) {
        this.path = path;
        this.page = page;
        this.write = write;
        this.design = design;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getPath() {
        return path;
    }

    public long getPage() {
        return page;
    }

    public long getWrite() {
        return write;
    }

    public long getDesign() {
        return design;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public void setWrite(long write) {
        this.write = write;
    }

    public void setDesign(long design) {
        this.design = design;
    }
}
