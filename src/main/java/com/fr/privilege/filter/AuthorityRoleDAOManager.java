package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;

import java.util.Iterator;
import java.util.List;

/**
 * The roles of the privileges, read from the platform: its custom roles with the data connections each may use.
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
                filter.allocations.put(role.getRolename(), new AuthorityAllocation(new Authority(role.getRolename()), allocation));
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
}
