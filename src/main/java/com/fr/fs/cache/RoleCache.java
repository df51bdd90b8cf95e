package com.fr.fs.cache;

import com.fr.data.dao.DAOBean;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.dao.FSDAOManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The roles of one kind (company or custom) and their privileges, read when first asked for from the platform database,
 * or from TableDataSyncDB when the users are kept in a data set.
 */
public class RoleCache {

    public static final int ENTRY = 0;
    public static final int MODULE = 1;
    public static final int TEMPLATE = 2;
    public static final int DEP_AND_CROLE = 3;
    public static final int DATA_CONNECTION = 4;
    public static final int HOME_PAGE = 5;

    private final Class roleClass;
    private final Class[] privilegeClasses;
    private Map<Long, Object> roles;
    private final Map<Long, List[]> privileges = new HashMap<Long, List[]>();

    /**
     * @param privilegeClasses the classes of the role's privileges, in the order of the kinds above
     */
    public RoleCache(Class roleClass, Class[] privilegeClasses) {
        this.roleClass = roleClass;
        this.privilegeClasses = privilegeClasses;
    }

    public Class getPrivilegeClass(int kind) {
        return privilegeClasses[kind];
    }

    /**
     * @return all roles by id, in the order of their ids
     */
    public synchronized Map<Long, Object> getRoles() throws Exception {
        if (roles == null) {
            Map<Long, Object> map = new LinkedHashMap<Long, Object>();
            List list = !isSynced() ? FSDAOManager.createSession().list(roleClass)
                    : isCompany() ? TableDataSyncDB.getInstance().findAllJRole() : TableDataSyncDB.getInstance().findAllSRole();
            for (int i = 0; i < list.size(); i++) {
                map.put(Long.valueOf(((DAOBean) list.get(i)).getId()), list.get(i));
            }
            roles = map;
        }
        return roles;
    }

    public Object getRole(long id) throws Exception {
        return getRoles().get(Long.valueOf(id));
    }

    public boolean containCache(long id) {
        try {
            return getRoles().containsKey(Long.valueOf(id));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return a copy of the role's privileges of that kind
     */
    public synchronized List getPrivileges(long roleId, int kind) throws Exception {
        List[] lists = privileges.get(Long.valueOf(roleId));
        if (lists == null) {
            lists = new List[privilegeClasses.length];
            privileges.put(Long.valueOf(roleId), lists);
        }
        if (lists[kind] == null) {
            lists[kind] = isSynced() ? loadSynced(roleId, kind) : FSDAOManager.createSession().listByFieldValues(privilegeClasses[kind],
                    Collections.singletonMap(kind == DEP_AND_CROLE ? "roleid" : "roleId", Long.valueOf(roleId)));
        }
        return new ArrayList(lists[kind]);
    }

    /**
     * @return whether the roles are kept with the users of a data set (TableDataSyncDB), not in the platform database
     */
    public boolean isSynced() {
        return FSConfig.getInstance().getControl().getControlType() == 1;
    }

    private boolean isCompany() {
        return roleClass == CompanyRole.class;
    }

    private List loadSynced(long roleId, int kind) throws Exception {
        TableDataSyncDB db = TableDataSyncDB.getInstance();
        boolean company = isCompany();
        switch (kind) {
            case ENTRY:
                return new ArrayList(company ? db.findEntryPrivilegesByJRoleId(roleId) : db.findEntryPrivilegesBySRoleId(roleId));
            case MODULE:
                return new ArrayList(company ? db.findModulePrivilegesByJRoleId(roleId) : db.findModulePrivilegesBySRoleId(roleId));
            case TEMPLATE:
                return new ArrayList(company ? db.findTemplatePrivilegeByCompanyRoleId(roleId) : db.findTemplatePrivilegeByCustomRoleId(roleId));
            case DEP_AND_CROLE:
                return new ArrayList(company ? db.findDepAndCRolePrivilegeByCompanyRoleId(roleId) : db.findDepAndCRolePrivilegeByCustomRoleId(roleId));
            case DATA_CONNECTION:
                return new ArrayList(company ? db.findDataConnectionPrivilegesByCompanyRoleId(roleId) : db.findDataConnectionPrivilegesByCustomRoleId(roleId));
            default:
                return new ArrayList(company ? db.findHomePagePrivilegesByJRoleId(roleId) : db.findHomePagePrivilegesBySRoleId(roleId));
        }
    }

    /**
     * Gives and takes away the role's privileges of that kind where TableDataSyncDB keeps them.
     */
    public void updateSynced(long roleId, int kind, List add, List remove) throws Exception {
        TableDataSyncDB db = TableDataSyncDB.getInstance();
        boolean company = isCompany();
        switch (kind) {
            case ENTRY:
                if (company) {
                    db.updateJRoleEntryPrivileges(roleId, add, remove);
                } else {
                    db.updateSRoleEntryPrivileges(roleId, add, remove);
                }
                break;
            case MODULE:
                if (company) {
                    db.updateJRoleModulePrivileges(roleId, add, remove);
                } else {
                    db.updateSRoleModulePrivileges(roleId, add, remove);
                }
                break;
            case TEMPLATE:
                if (company) {
                    db.updateJRoleTemplatePrivileges(roleId, add, remove);
                } else {
                    db.updateSRoleTemplatePrivileges(roleId, add, remove);
                }
                break;
            case DEP_AND_CROLE:
                if (company) {
                    db.updateCompanyRoleDepAndCRolePrivileges(roleId, add, remove);
                } else {
                    db.updateCustomRoleDepAndCRolePrivileges(roleId, add, remove);
                }
                break;
            case HOME_PAGE:
                if (company) {
                    db.updateJRoleHomePagePrivileges(roleId, add, remove);
                } else {
                    db.updateSRoleHomePagePrivileges(roleId, add, remove);
                }
                break;
            default:
                if (company) {
                    db.updateJRoleDataConnectionPrivileges(roleId, add, remove);
                } else {
                    db.updateSRoleDataConnectionPrivileges(roleId, add, remove);
                }
        }
        refresh(roleId, kind, null);
    }

    /**
     * The role's entry privileges, as EntryTypeAndID.
     */
    public List getEntryPrivileges(long roleId) throws Exception {
        List rows = getPrivileges(roleId, ENTRY);
        List result = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            RoleEntryPrivilege p = (RoleEntryPrivilege) rows.get(i);
            result.add(EntryTypeAndID.getInstance(p.getType(), p.getEntryid(), p.getView(), p.getAuthorized(), p.getEdit()));
        }
        return result;
    }

    /**
     * Sets the role's privileges of that kind; null reads them again from the database when next asked for.
     */
    public synchronized void refresh(long roleId, int kind, Collection set) {
        List[] lists = privileges.get(Long.valueOf(roleId));
        if (lists != null) {
            lists[kind] = set == null ? null : new ArrayList(set);
        }
    }

    public synchronized void refreshRoles() {
        roles = null;
    }

    public synchronized void reInit() {
        roles = null;
        privileges.clear();
    }
}
