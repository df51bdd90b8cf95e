package com.fr.fs.cache;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.User;

import java.util.HashSet;
import java.util.Set;

/**
 * What the cache holds of a user: the user, his jobs, his company roles and the ids of his custom roles.
 */
class UserCacheInfo {

    final Set<Job> jobSet = new HashSet<Job>();
    final Set<CompanyRole> companyRoleSet = new HashSet<CompanyRole>();
    final Set<Long> customRoleSet = new HashSet<Long>();
    private User user;

    User getUser() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }
}
