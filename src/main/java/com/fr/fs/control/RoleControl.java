package com.fr.fs.control;

import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.RoleCache;
import com.fr.fs.dao.FSDAOManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What company roles and custom roles share: their privileges, read through their cache and written to the platform database.
 */
public abstract class RoleControl {

    protected abstract RoleCache getCache();

    /**
     * @return the ids of the users who hold the role
     */
    public abstract Set getUsersID(long roleId) throws Exception;

    /**
     * @return the role's entry privileges, as EntryTypeAndID
     */
    public List getAllEntryPrivileges(long roleId) throws Exception {
        return getCache().getEntryPrivileges(roleId);
    }

    public List getAllTemplatePrivileges(long roleId) throws Exception {
        return getCache().getPrivileges(roleId, RoleCache.TEMPLATE);
    }

    public List getAllModulePrivileges(long roleId) throws Exception {
        return getCache().getPrivileges(roleId, RoleCache.MODULE);
    }

    public List getAllDepAndCRolePrivileges(long roleId, boolean asObject) throws Exception {
        return getCache().getPrivileges(roleId, RoleCache.DEP_AND_CROLE);
    }

    public List getAllDataConnectionPrivileges(long roleId) throws Exception {
        return getCache().getPrivileges(roleId, RoleCache.DATA_CONNECTION);
    }

    public List getAllHomePagePrivileges(long roleId) throws Exception {
        return getCache().getPrivileges(roleId, RoleCache.HOME_PAGE);
    }

    /**
     * No plate of this program keeps privileges of its own.
     */
    public List getAllPlatePrivileges(long roleId, String plateName) {
        return new ArrayList();
    }

    public boolean containPlatePrivilege(long roleId, long plateId, String plateName) {
        return false;
    }

    public boolean containEntryPrivilege(long roleId, int entryType, long entryId) {
        try {
            List entries = getAllEntryPrivileges(roleId);
            return entries.contains(EntryTypeAndID.getInstance(entryType, entryId)) || entries.contains(EntryTypeAndID.getInstance(0, -1L));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean containModulePrivilege(long roleId, long moduleId) {
        try {
            List modules = getAllModulePrivileges(roleId);
            for (int i = 0; i < modules.size(); i++) {
                if (((RoleModulePrivilege) modules.get(i)).getModuleid() == moduleId) {
                    return true;
                }
            }
        } catch (Exception e) {
            // a role that can not be read holds nothing
        }
        return false;
    }

    /**
     * @param add    EntryTypeAndID to give, with their view, authorized and edit
     * @param remove EntryTypeAndID to take away
     */
    public boolean updateEntryPrivileges(long roleId, Set add, Set remove) throws Exception {
        return update(roleId, RoleCache.ENTRY, add, remove);
    }

    /**
     * @param add    RoleModulePrivilege to give
     * @param remove RoleModulePrivilege whose modules to take away
     */
    public boolean updateModulePrivileges(long roleId, Set add, Set remove) throws Exception {
        return update(roleId, RoleCache.MODULE, add, remove);
    }

    /**
     * @param add    RoleTemplatePrivilege to give
     * @param remove RoleTemplatePrivilege whose paths to take away
     */
    public boolean updateTemplatePrivileges(long roleId, Set add, Set remove) throws Exception {
        return update(roleId, RoleCache.TEMPLATE, add, remove);
    }

    /**
     * @param add    departments and custom roles to manage, each its type followed by its id:
     *               "0-1" all departments, "0-2" all custom roles, "1" and a department id, "2" and a custom role id
     * @param remove those to manage no more
     */
    public boolean updateDepAndCRolePrivileges(long roleId, Set add, Set remove) throws Exception {
        return update(roleId, RoleCache.DEP_AND_CROLE, add, remove);
    }

    /**
     * @param add    names of data connections to give
     * @param remove names of data connections to take away
     */
    public boolean updateDataConnectionPrivileges(long roleId, Set add, Set remove) throws Exception {
        return update(roleId, RoleCache.DATA_CONNECTION, add, remove);
    }

    /**
     * Deletes the role's privileges that the items name, then stores those to add.
     */
    private boolean update(long roleId, int kind, Set add, Set remove) throws Exception {
        if (getCache().isSynced()) {
            getCache().updateSynced(roleId, kind, new ArrayList(add), new ArrayList(remove));
            return true;
        }
        DAOSession session = FSDAOManager.createSession();
        Class clazz = getCache().getPrivilegeClass(kind);
        Set all = new HashSet(remove);
        all.addAll(add);
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            Map key = key(kind, it.next());
            key.put(kind == RoleCache.DEP_AND_CROLE ? "roleid" : "roleId", Long.valueOf(roleId));
            session.deleteByFields(clazz, key);
        }
        for (Iterator it = add.iterator(); it.hasNext(); ) {
            session.save(row(clazz, roleId, it.next()));
        }
        getCache().refresh(roleId, kind, null);
        return true;
    }

    private static Map key(int kind, Object item) {
        Map key = new HashMap();
        if (kind == RoleCache.ENTRY) {
            key.put("type", Integer.valueOf(((EntryTypeAndID) item).getType()));
            key.put("entryid", Long.valueOf(((EntryTypeAndID) item).getId()));
        } else if (kind == RoleCache.MODULE) {
            key.put("moduleid", Long.valueOf(((RoleModulePrivilege) item).getModuleid()));
        } else if (kind == RoleCache.TEMPLATE) {
            key.put("path", ((RoleTemplatePrivilege) item).getPath());
        } else if (kind == RoleCache.DEP_AND_CROLE) {
            String s = (String) item;
            key.put("type", Integer.valueOf(s.substring(0, 1)));
            key.put("deporcroleid", Long.valueOf(s.substring(1)));
        } else {
            key.put("name", item);
        }
        return key;
    }

    private static DAOBean row(Class clazz, long roleId, Object item) throws Exception {
        DAOBean row = (DAOBean) clazz.newInstance();
        if (row instanceof RoleEntryPrivilege) {
            EntryTypeAndID e = (EntryTypeAndID) item;
            RoleEntryPrivilege p = (RoleEntryPrivilege) row;
            p.setRoleId(roleId);
            p.setType(e.getType());
            p.setEntryid(e.getId());
            p.setView(e.getView());
            p.setAuthorized(e.getAuthorized());
            p.setEdit(e.getEdit());
        } else if (row instanceof RoleModulePrivilege) {
            RoleModulePrivilege m = (RoleModulePrivilege) item;
            RoleModulePrivilege p = (RoleModulePrivilege) row;
            p.setRoleId(roleId);
            p.setModuleid(m.getModuleid());
            p.setView(m.getView());
            p.setAuthorized(m.getAuthorized());
        } else if (row instanceof RoleTemplatePrivilege) {
            RoleTemplatePrivilege t = (RoleTemplatePrivilege) item;
            RoleTemplatePrivilege p = (RoleTemplatePrivilege) row;
            p.setRoleId(roleId);
            p.setPath(t.getPath());
            p.setPage(t.getPage());
            p.setWrite(t.getWrite());
            p.setDesign(t.getDesign());
        } else if (row instanceof RoleDepAndCRolePrivilege) {
            String s = (String) item;
            RoleDepAndCRolePrivilege p = (RoleDepAndCRolePrivilege) row;
            p.setRoleid(roleId);
            p.setType(Integer.parseInt(s.substring(0, 1)));
            p.setDeporcroleid(Long.parseLong(s.substring(1)));
        } else {
            RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege) row;
            p.setRoleId(roleId);
            p.setName((String) item);
        }
        return row;
    }

    public boolean containHomePagePrivilege(long roleId, long homePageId) {
        try {
            List pages = getAllHomePagePrivileges(roleId);
            for (int i = 0; i < pages.size(); i++) {
                if (((RoleHomePagePrivilege) pages.get(i)).getHomePageId() == homePageId) {
                    return true;
                }
            }
        } catch (Exception e) {
            // a role that can not be read holds nothing
        }
        return false;
    }

    /**
     * Deletes the role's privileges of all kinds.
     */
    protected void deletePrivileges(long roleId) throws Exception {
        DAOSession session = FSDAOManager.createSession();
        for (int kind = RoleCache.ENTRY; kind <= RoleCache.HOME_PAGE; kind++) {
            Map key = new HashMap();
            key.put(kind == RoleCache.DEP_AND_CROLE ? "roleid" : "roleId", Long.valueOf(roleId));
            session.deleteByFields(getCache().getPrivilegeClass(kind), key);
        }
    }
}
