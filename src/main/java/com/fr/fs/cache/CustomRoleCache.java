package com.fr.fs.cache;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;

import java.util.Set;

/**
 * The custom roles and their privileges.
 */
public class CustomRoleCache {

    public static final RoleCache CACHE = new RoleCache(CustomRole.class, new Class[]{
            CustomRoleEntryPrivilege.class, CustomRoleModulePrivilege.class, CustomRoleTemplatePrivilege.class,
            CustomRoleDepAndCRolePrivilege.class, CustomRoleDataConnectionPrivilege.class, CustomRoleHomePagePrivilege.class
    });

    private CustomRoleCache() {
    }

    public static boolean containCache(long roleId) {
        return CACHE.containCache(roleId);
    }

    public static void reInitCache() {
        CACHE.reInit();
    }

    public static void refreshEntryPrivileges(long roleId, Set privileges) {
        CACHE.refresh(roleId, RoleCache.ENTRY, privileges);
    }

    public static void refreshModulePrivileges(long roleId, Set privileges) {
        CACHE.refresh(roleId, RoleCache.MODULE, privileges);
    }

    public static void refreshTemplatePrivileges(long roleId, Set privileges) {
        CACHE.refresh(roleId, RoleCache.TEMPLATE, privileges);
    }

    public static void refreshDepAndCRolePrivileges(long roleId, Set privileges) {
        CACHE.refresh(roleId, RoleCache.DEP_AND_CROLE, privileges);
    }

    public static void refreshDataConnectionPrivileges(long roleId, Set privileges) {
        CACHE.refresh(roleId, RoleCache.DATA_CONNECTION, privileges);
    }
}
