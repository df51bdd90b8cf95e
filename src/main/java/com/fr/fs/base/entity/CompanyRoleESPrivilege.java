package com.fr.fs.base.entity;

/**
 * A company role's ES privilege.
 */
public class CompanyRoleESPrivilege extends RoleESPrivilege {

    public CompanyRoleESPrivilege(long id) {
        this.id = id;
    }
}
