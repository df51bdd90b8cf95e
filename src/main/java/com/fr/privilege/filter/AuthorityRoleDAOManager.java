package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleExcelSubmit;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The roles of the privileges, read from the platform: its custom roles with the data connections each may use and
 * the templates it may submit Excel files to.
 */
public class AuthorityRoleDAOManager {

    private AuthorityRoleDAOManager() {
    }

    /**
     * @param edit whether the caller is to change the roles; they are read the same way
     * @return the roles as the platform database holds them now, null where it cannot be read
     */
    public static AuthorityControlFilter getAuthControlFilter(boolean edit) {
        AuthorityControlFilter filter = new AuthorityControlFilter();
        try {
            List roles = CustomRoleControl.getInstance().getAllCustomRole();
            for (int i = 0; i < roles.size(); i++) {
                CustomRole role = (CustomRole) roles.get(i);
                Allocation allocation = new Allocation();
                List connections = CustomRoleControl.getInstance().getAllDataConnectionPrivileges(role.getId());
                for (int j = 0; j < connections.size(); j++) {
                    allocation.getDSPrivilege().add(((RoleDataConnectionPrivilege) connections.get(j)).getName());
                }
                List submits = FSDAOManager.createSession().listByFieldValues(CustomRoleExcelSubmit.class, byRole(role.getId()));
                for (int j = 0; j < submits.size(); j++) {
                    allocation.addExcelSubmit(new FileFrag(((CustomRoleExcelSubmit) submits.get(j)).getPath(), false));
                }
                filter.allocations.put(role.getRolename(), new AuthorityAllocation(new Authority(role.getRolename()), allocation));
                filter.ids.put(role.getRolename(), Long.valueOf(role.getId()));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        return filter;
    }

    /**
     * @return the roles' entries: name to AuthorityAllocation
     */
    public static Iterator authorityAllocationIterator(AuthorityControlFilter filter) {
        return filter.allocations.entrySet().iterator();
    }

    /**
     * @return the role of that name, null when there is none
     */
    public static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter filter, String name) {
        return filter.allocations.get(name);
    }

    /**
     * Adds a role; one of the same name is replaced where replace is true, else kept.
     *
     * @param save whether the roles are written at once, else by doEnd
     */
    public static void addAuthorityRole(AuthorityControlFilter filter, Authority authority, Allocation allocation, boolean replace, boolean save) throws Exception {
        if (replace || !filter.allocations.containsKey(authority.getName())) {
            filter.allocations.put(authority.getName(), new AuthorityAllocation(authority, allocation));
        }
        if (save) {
            doEnd(filter);
        }
    }

    public static void removeAuthorityRole(AuthorityControlFilter filter, Authority authority, boolean save) throws Exception {
        filter.allocations.remove(authority.getName());
        if (save) {
            doEnd(filter);
        }
    }

    /**
     * @return what the renamed role is given, null when there is no role of the old name
     */
    public static Allocation changeAuthorityRoleName(AuthorityControlFilter filter, String oldName, String newName, boolean save) throws Exception {
        AuthorityAllocation old = filter.allocations.remove(oldName);
        if (old == null) {
            return null;
        }
        filter.allocations.put(newName, new AuthorityAllocation(new Authority(newName), old.getAllocation()));
        Long id = filter.ids.remove(oldName);
        if (id != null) {
            filter.ids.put(newName, id);
        }
        if (save) {
            doEnd(filter);
        }
        return old.getAllocation();
    }

    /**
     * Writes the roles to the platform as custom roles, each with the templates it may submit Excel files to.
     */
    public static void doEnd(AuthorityControlFilter filter) {
        if (filter == null) {
            return;
        }
        try {
            DAOSession session = FSDAOManager.createSession();
            for (Iterator it = filter.ids.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                if (!filter.allocations.containsKey(entry.getKey())) {
                    long id = ((Long) entry.getValue()).longValue();
                    session.deleteByFields(CustomRoleExcelSubmit.class, byRole(id));
                    session.deleteByPrimaryKey(CustomRole.class, id);
                    it.remove();
                }
            }
            for (Iterator it = filter.allocations.values().iterator(); it.hasNext(); ) {
                AuthorityAllocation role = (AuthorityAllocation) it.next();
                String name = role.getAuthority().getName();
                Long id = filter.ids.get(name);
                if (id == null) {
                    CustomRole custom = new CustomRole(name, "");
                    session.save(custom);
                    id = Long.valueOf(custom.getId());
                    filter.ids.put(name, id);
                } else {
                    session.updateField(CustomRole.class, id.longValue(), "rolename", name);
                }
                session.deleteByFields(CustomRoleExcelSubmit.class, byRole(id.longValue()));
                Allocation allocation = role.getAllocation();
                for (int i = 0; i < allocation.getExcelSubmitCount(); i++) {
                    session.save(new CustomRoleExcelSubmit(id.longValue(), allocation.getExcelSubmit(i).getPath()));
                }
            }
            CustomRoleCache.CACHE.refreshRoles();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private static Map byRole(long roleId) {
        return Collections.singletonMap("roleId", Long.valueOf(roleId));
    }
}
