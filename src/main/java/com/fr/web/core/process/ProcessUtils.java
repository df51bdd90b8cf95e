package com.fr.web.core.process;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * The workflow's look-ups of users, departments and roles, made through the platform ("FServicePrivilege").
 * A user is known by his id, or in the workflow's operators and routes by his user name.
 */
public class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * @return the platform's users and roles
     */
    public static FServicePrivilegeProvider getPrivilegeProvider() {
        return (FServicePrivilegeProvider) StableFactory.createNewObject("FServicePrivilege");
    }

    public static FServicePrivilegeProvider getDepartmentProvider() {
        return getPrivilegeProvider();
    }

    public static FServicePrivilegeProvider getRoleProvider() {
        return getPrivilegeProvider();
    }

    /**
     * @return the id of the user the request's session logged in as (the manager's is -999), -1 when none
     */
    public static long getCurrentUserId(HttpServletRequest req) {
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (auth == null || !auth.isAuthenticated() || auth.getPrincipal() == null) {
            return -1;
        }
        return getPrivilegeProvider().getUserIdByName(auth.getPrincipal().toString());
    }

    /**
     * @return whether no user of the platform has the id
     */
    public static boolean invalidUser(long userId) {
        return getPrivilegeProvider().getUser(userId) == null;
    }

    /**
     * @param str an id, or a user's name
     * @return the id, the id of the user of that name, or -1
     */
    public static long getIdFromStr(String str) {
        if (StringUtils.isBlank(str)) {
            return -1;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return getPrivilegeProvider().getUserIdByName(str);
        }
    }

    /**
     * @return the user name of the user, "" when there is no such user
     */
    public static String getUserNameById(long userId) {
        JSONObject user = getPrivilegeProvider().getUser(userId);
        return user == null ? "" : user.optString("username");
    }

    /**
     * @param str an id, or a user's name
     */
    public static String getUserNameById(String str) {
        return getUserNameById(getIdFromStr(str));
    }

    /**
     * @return the real name of the user with his user name
     */
    public static String getUserName(long userId) {
        return getUserName(userId, true);
    }

    /**
     * @param realName whether to give the real name with the user name, "realname(username)", or the user name alone
     */
    public static String getUserName(long userId, boolean realName) {
        JSONObject user = getPrivilegeProvider().getUser(userId);
        if (user == null) {
            return "";
        }
        return realName ? user.optString("realname") + "(" + user.optString("username") + ")" : user.optString("username");
    }

    /**
     * @return the user's mail address, null when he has none
     */
    public static String getUserEmail(long userId) {
        JSONObject user = getPrivilegeProvider().getUser(userId);
        return user == null || StringUtils.isBlank(user.optString("email")) ? null : user.optString("email");
    }

    /**
     * @return the ids of the departments the user works in
     */
    public static long[] getUserDepartmentIds(long userId) {
        JSONObject user = getPrivilegeProvider().getUser(userId);
        JSONArray departments = user == null ? new JSONArray() : user.optJSONArray("departments");
        long[] ids = new long[departments.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = departments.getLong(i);
        }
        return unique(ids);
    }

    /**
     * @return the names of the departments the user works in, separated by commas
     */
    public static String getUserDepartmentName(long userId) {
        long[] ids = getUserDepartmentIds(userId);
        JSONArray all = getPrivilegeProvider().getAllDepart();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < all.length(); i++) {
            JSONObject department = all.optJSONObject(i);
            if (ArrayUtils.contains(ids, department.optLong("value", -1))) {
                sb.append(sb.length() == 0 ? "" : ",").append(department.optString("text"));
            }
        }
        return sb.toString();
    }

    public static String getCompanyRoleName(long roleId) {
        return getRoleName("1_" + roleId);
    }

    public static String getCustomRoleName(long roleId) {
        return getRoleName("2_" + roleId);
    }

    private static String getRoleName(String value) {
        JSONArray roles = getPrivilegeProvider().getAllRoles();
        for (int i = 0; i < roles.length(); i++) {
            if (value.equals(roles.optJSONObject(i).optString("value"))) {
                return roles.optJSONObject(i).optString("text");
            }
        }
        return "";
    }

    /**
     * @return the ids, each once, in the order they first come
     */
    public static long[] unique(long[] ids) {
        long[] result = new long[0];
        for (int i = 0; i < ids.length; i++) {
            if (!ArrayUtils.contains(result, ids[i])) {
                result = ArrayUtils.add(result, ids[i]);
            }
        }
        return result;
    }
}
