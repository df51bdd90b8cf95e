package com.fr.fs.base.entity;

/**
 * A custom role's ES privilege.
 */
public class CustomRoleESPrivilege extends RoleESPrivilege {

    public CustomRoleESPrivilege(long id) {
        this.id = id;
    }
}
