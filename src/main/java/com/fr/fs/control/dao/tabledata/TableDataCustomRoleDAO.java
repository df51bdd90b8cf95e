package com.fr.fs.control.dao.tabledata;

import java.util.List;
import java.util.Set;

/**
 * The privileges of the custom roles synchronised from a data set (ids from -1000 down), by role name.
 * They are kept by TableDataSyncDB, which needs the data sets of the data layer; until it is in the build
 * no such role exists and these calls are refused.
 */
public class TableDataCustomRoleDAO {

    private static final TableDataCustomRoleDAO INSTANCE = new TableDataCustomRoleDAO();

    public static TableDataCustomRoleDAO getInstance() {
        return INSTANCE;
    }

    private static UnsupportedOperationException refused() {
        return new UnsupportedOperationException("Roles synchronised from a data set need TableDataSyncDB");
    }

    public Set getEntryPrivileges(String roleName) {
        throw refused();
    }

    public Set getTemplatePrivileges(String roleName) {
        throw refused();
    }

    public Set getModulePrivileges(String roleName) {
        throw refused();
    }

    public Set getHomePagePrivileges(String roleName) {
        throw refused();
    }

    public Set getDataConnectionPrivileges(String roleName) {
        throw refused();
    }

    public Set getDepAndCrolePrivileges(String roleName) {
        throw refused();
    }

    public boolean updateEntryPrivileges(String roleName, List add, List remove) {
        throw refused();
    }

    public boolean updateTemplatePrivileges(String roleName, List add, List remove) {
        throw refused();
    }

    public boolean updateModulePrivileges(String roleName, List add, List remove) {
        throw refused();
    }

    public boolean updateDepAndCrolePrivilege(String roleName, List add, List remove) {
        throw refused();
    }

    public boolean updateDataConnectionPrivileges(String roleName, List add, List remove) {
        throw refused();
    }
}
