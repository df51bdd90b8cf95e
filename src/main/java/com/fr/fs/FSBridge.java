package com.fr.fs;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;

import java.util.Collection;
import java.util.Iterator;

/**
 * The platform's users and roles for other modules, registered as "FServicePrivilege".
 */
public class FSBridge implements FServicePrivilegeProvider {

    public long[] getCompanyRolesByUserId(long userId) throws Exception {
        return toArray(UserControl.getInstance().getAllCompanyRoleIDs(userId));
    }

    public long[] getCustomRolesByUserId(long userId) throws Exception {
        return toArray(UserCache.getAllCustomRoleIDs(userId));
    }

    public long[] getUsersByCompanyRoleId(long roleId) throws Exception {
        return toArray(CompanyRoleControl.getInstance().getUsersID(roleId));
    }

    public long[] getUsersByCustomRoleId(long roleId) throws Exception {
        return toArray(CustomRoleControl.getInstance().getUsersID(roleId));
    }

    public long getUserIdByName(String username) throws Exception {
        User user = UserControl.getInstance().getByUserName(username);
        return user == null ? -1 : user.getId();
    }

    private static long[] toArray(Collection ids) {
        long[] array = new long[ids.size()];
        Iterator it = ids.iterator();
        for (int i = 0; i < array.length; i++) {
            array[i] = ((Long) it.next()).longValue();
        }
        return array;
    }
}
