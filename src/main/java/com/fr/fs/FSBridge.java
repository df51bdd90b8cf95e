package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.base.fservice.ToastChecker;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.push.EntryPushManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The platform's users and roles for other modules, registered as "FServicePrivilege".
 */
public class FSBridge implements FServicePrivilegeProvider {

    private static final List<ToastChecker> CHECKERS = new ArrayList<ToastChecker>();

    public long[] getCompanyRolesByUserId(long userId) {
        return toArray(UserCache.getAllCompanyRoleIDs(userId));
    }

    public long[] getCustomRolesByUserId(long userId) {
        return toArray(UserCache.getAllCustomRoleIDs(userId));
    }

    public long[] getUsersByCompanyRoleId(long roleId) {
        try {
            return toArray(CompanyRoleControl.getInstance().getUsersID(roleId));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new long[0];
        }
    }

    public long[] getUsersByCustomRoleId(long roleId) {
        try {
            return toArray(CustomRoleControl.getInstance().getUsersID(roleId));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new long[0];
        }
    }

    public long getUserIdByName(String username) {
        try {
            User user = UserControl.getInstance().getByUserName(username);
            return user == null ? -1 : user.getId();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return -1;
        }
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

    public JSONObject getUser(long userId) {
        try {
            User user = UserControl.getInstance().getUser(userId);
            if (user == null) {
                return null;
            }
            JSONArray departments = new JSONArray();
            Set jobs = UserControl.getInstance().getJobs(userId);
            if (jobs != null) {
                for (Iterator it = jobs.iterator(); it.hasNext(); ) {
                    departments.put(((RelationObject) it.next()).getValue(Department.class));
                }
            }
            return new JSONObject().put("username", user.getUsername()).put("realname", user.getRealname())
                    .put("email", user.getEmail()).put("departments", departments);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public JSONArray getAllUsers(boolean showName) {
        JSONArray users = new JSONArray();
        try {
            List all = UserControl.getInstance().findAllUser();
            for (int i = 0; i < all.size(); i++) {
                User user = (User) all.get(i);
                users.put(new JSONObject().put("value", user.getUsername()).put("username", user.getUsername())
                        .put("realname", user.getRealname())
                        .put("text", showName ? user.getRealname() + "(" + user.getUsername() + ")" : user.getUsername()));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return users;
    }

    public JSONArray getAllRoles() {
        JSONArray roles = new JSONArray();
        try {
            List company = CompanyRoleControl.getInstance().getAllCompanyRole();
            for (int i = 0; i < company.size(); i++) {
                CompanyRole role = (CompanyRole) company.get(i);
                String department = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ",");
                String post = PostControl.getInstance().getPostName(role.getPostId());
                roles.put(new JSONObject().put("value", "1_" + role.getId()).put("text", department + "," + post)
                        .put("departmentname", department).put("postname", post));
            }
            List custom = CustomRoleControl.getInstance().getAllCustomRole();
            for (int i = 0; i < custom.size(); i++) {
                CustomRole role = (CustomRole) custom.get(i);
                roles.put(new JSONObject().put("value", "2_" + role.getId()).put("text", role.getRolename())
                        .put("departmentname", "").put("postname", role.getRolename()));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return roles;
    }

    public JSONArray getAllDepart() {
        JSONArray departments = new JSONArray();
        try {
            List all = FSConfig.getInstance().getControl().getDepartmentDAO().findAll();
            for (int i = 0; i < all.size(); i++) {
                long id = ((Department) all.get(i)).getId();
                departments.put(new JSONObject().put("value", id).put("text", DepartmentControl.getInstance().getDepartmentShowName(id, ",")));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return departments;
    }

    public void addToastChecker(ToastChecker checker) {
        synchronized (CHECKERS) {
            if (!CHECKERS.contains(checker)) {
                CHECKERS.add(checker);
            }
        }
    }

    public void startToastCheck(long userId) {
        JSONObject user = getUser(userId);
        if (user == null) {
            return;
        }
        synchronized (CHECKERS) {
            for (int i = 0; i < CHECKERS.size(); i++) {
                try {
                    JSONArray toasts = CHECKERS.get(i).check(userId);
                    for (int j = 0; j < toasts.length(); j++) {
                        EntryPushManager.getInstance().push(toasts.getJSONObject(j), new String[]{user.optString("username")});
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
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
