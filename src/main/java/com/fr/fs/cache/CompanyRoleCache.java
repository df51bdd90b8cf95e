package com.fr.fs.cache;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleHomePagePrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.control.CompanyRoleControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The company roles and their privileges.
 */
public class CompanyRoleCache {

    public static final RoleCache CACHE = new RoleCache(CompanyRole.class, new Class[]{
            CompanyRoleEntryPrivilege.class, CompanyRoleModulePrivilege.class, CompanyRoleTemplatePrivilege.class,
            CompanyRoleDepAndCRolePrivilege.class, CompanyRoleDataConnectionPrivilege.class, CompanyRoleHomePagePrivilege.class
    });

    private CompanyRoleCache() {
    }

    public static boolean containCache(long roleId) {
        return CACHE.containCache(roleId);
    }

    public static void reInitCache() {
        CACHE.reInit();
    }

    /**
     * @return the role's entry privileges, as EntryTypeAndID
     */
    public static List getAllEntryPrivileges(long roleId, boolean asEntry) throws Exception {
        return CACHE.getEntryPrivileges(roleId);
    }

    public static List getAllTemplatePrivileges(long roleId) throws Exception {
        return CACHE.getPrivileges(roleId, RoleCache.TEMPLATE);
    }

    public static List getAllModulePrivileges(long roleId) throws Exception {
        return CACHE.getPrivileges(roleId, RoleCache.MODULE);
    }

    public static List getAllDepAndCRolePrivileges(long roleId, boolean asObject) throws Exception {
        return CACHE.getPrivileges(roleId, RoleCache.DEP_AND_CROLE);
    }

    public static List getAllDataConnectionPrivileges(long roleId) throws Exception {
        return CACHE.getPrivileges(roleId, RoleCache.DATA_CONNECTION);
    }

    public static List getAllHomePagePrivileges(long roleId) throws Exception {
        return CACHE.getPrivileges(roleId, RoleCache.HOME_PAGE);
    }

    /**
     * No plate of this program keeps privileges of its own.
     */
    public static List getAllPrivilegesWithPlateName(long roleId, String plateName) {
        return new ArrayList();
    }

    public static boolean containPlatePrivilege(long roleId, long plateId, String plateName) {
        return false;
    }

    public static boolean containEntryPrivilege(long roleId, int entryType, long entryId) {
        return CompanyRoleControl.getInstance().containEntryPrivilege(roleId, entryType, entryId);
    }

    public static boolean containModulePrivilege(long roleId, long moduleId) {
        return CompanyRoleControl.getInstance().containModulePrivilege(roleId, moduleId);
    }

    public static boolean containHomePagePrivilege(long roleId, long homePageId) {
        return CompanyRoleControl.getInstance().containHomePagePrivilege(roleId, homePageId);
    }
}
