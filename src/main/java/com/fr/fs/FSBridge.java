package com.fr.fs;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

    public Map getUserEmails() throws Exception {
        Map emails = new HashMap();
        List users = FSConfig.getInstance().getControl().getUserDAO().findAll();
        for (int i = 0; i < users.size(); i++) {
            User user = (User) users.get(i);
            if (StringUtils.isNotBlank(user.getEmail())) {
                emails.put(user.getUsername(), user.getEmail());
            }
        }
        return emails;
    }

    public JSONArray getAllMailUsers(Boolean showName) throws Exception {
        return UserControl.getInstance().getAllMailUser(showName);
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
