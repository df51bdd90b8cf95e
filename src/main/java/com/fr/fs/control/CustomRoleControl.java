package com.fr.fs.control;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.RoleCache;
import com.fr.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Custom roles: roles given to users by name. The super manager holds the super custom role, which may see every entry.
 */
public class CustomRoleControl extends RoleControl {

    private static final CustomRoleControl INSTANCE = new CustomRoleControl();

    private CustomRoleControl() {
    }

    public static CustomRoleControl getInstance() {
        return INSTANCE;
    }

    protected RoleCache getCache() {
        return CustomRoleCache.CACHE;
    }

    public long getSuperCustomRoleID() {
        return -999L;
    }

    public CustomRole getCustomRole(long roleId) throws Exception {
        return (CustomRole) getCache().getRole(roleId);
    }

    public List getAllCustomRole() throws Exception {
        return new ArrayList(getCache().getRoles().values());
    }

    public List getAllEntryPrivileges(long roleId) throws Exception {
        if (roleId == getSuperCustomRoleID()) {
            List all = new ArrayList();
            all.add(EntryTypeAndID.getInstance(0, -1L, 1, 1, 1));
            return all;
        }
        return super.getAllEntryPrivileges(roleId);
    }

    public List getAllEntryPrivileges4Obj(long roleId) throws Exception {
        return getAllEntryPrivileges(roleId);
    }

    public boolean containHomPagePrivilege(long roleId, long homePageId) {
        return containHomePagePrivilege(roleId, homePageId);
    }

    /**
     * @param single true for relations holding the User itself, false for its id
     */
    public Set<RelationObject> getUsers(long roleId, boolean single) throws Exception {
        return FSConfig.getInstance().getControl().getUserDAO().findUserSetBySRoleId(roleId, single);
    }

    public Set getUsersID(long roleId) throws Exception {
        Set ids = new HashSet();
        for (Iterator it = getUsers(roleId, false).iterator(); it.hasNext(); ) {
            ids.add(Long.valueOf(((RelationObject) it.next()).getId()));
        }
        return ids;
    }

    public JSONArray getAllCustomRoleInfo() throws Exception {
        JSONArray array = new JSONArray();
        for (Iterator it = getAllCustomRole().iterator(); it.hasNext(); ) {
            array.put(((CustomRole) it.next()).createJSONConfig());
        }
        return array;
    }
}
