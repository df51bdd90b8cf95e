package com.fr.fs.control.dao.tabledata;

import com.fr.fs.cache.tabledata.TableDataSyncDB;

import java.util.List;
import java.util.Set;

/**
 * The privileges of the custom roles synchronised from a data set (ids from -1000 down), by role name, as
 * TableDataSyncDB keeps them.
 */
public class TableDataCustomRoleDAO {

    private static final TableDataCustomRoleDAO INSTANCE = new TableDataCustomRoleDAO();

    public static TableDataCustomRoleDAO getInstance() {
        return INSTANCE;
    }

    private static TableDataSyncDB db() {
        return TableDataSyncDB.getInstance();
    }

    public Set getEntryPrivileges(String roleName) {
        return db().findEntryPrivilegesBySRoleName(roleName);
    }

    public Set getTemplatePrivileges(String roleName) {
        return db().findTemplatePrivilegeByCustomRoleName(roleName);
    }

    public Set getModulePrivileges(String roleName) throws Exception {
        return db().findModulePrivilegeBySRoleName(roleName);
    }

    public Set getHomePagePrivileges(String roleName) throws Exception {
        return db().findHomePagePrivilegeBySRoleName(roleName);
    }

    public Set getDataConnectionPrivileges(String roleName) {
        return db().findDataConnectionPrivilegesByCustomRoleName(roleName);
    }

    public Set getDepAndCrolePrivileges(String roleName) {
        return db().findDepAndCRolePrivilegeByCustomRoleName(roleName);
    }

    public boolean updateEntryPrivileges(String roleName, List add, List remove) throws Exception {
        return db().updateSRoleEntryPrivileges(roleName, add, remove);
    }

    public boolean updateTemplatePrivileges(String roleName, List add, List remove) throws Exception {
        return db().updateSRoleTemplatePrivileges(roleName, add, remove);
    }

    public boolean updateModulePrivileges(String roleName, List add, List remove) throws Exception {
        return db().updateSRoleModulePrivileges(roleName, add, remove);
    }

    public boolean updateDepAndCrolePrivilege(String roleName, List add, List remove) throws Exception {
        return db().updateCustomRoleDepAndCRolePrivileges(roleName, add, remove);
    }

    public boolean updateDataConnectionPrivileges(String roleName, List add, List remove) throws Exception {
        return db().updateSRoleDataConnectionPrivileges(roleName, add, remove);
    }
}
