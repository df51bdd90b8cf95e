package com.fr.fs.control;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.RoleCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.dao.FSDAOManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Company roles: the role of a post in a department. Department 0 stands for all departments, post 0 for all posts,
 * so a user who holds post p in department d holds the roles (d, p), (d, 0), (0, p) and (0, 0).
 */
public class CompanyRoleControl extends RoleControl {

    private static final CompanyRoleControl INSTANCE = new CompanyRoleControl();

    private CompanyRoleControl() {
    }

    public static CompanyRoleControl getInstance() {
        return INSTANCE;
    }

    protected RoleCache getCache() {
        return CompanyRoleCache.CACHE;
    }

    public long getPostAllID() {
        return 0;
    }

    public long getDepartmentAllID() {
        return 0;
    }

    public List getAllCompanyRole() throws Exception {
        return new ArrayList(getCache().getRoles().values());
    }

    /**
     * @return the roles that a user who holds the post in the department holds, the role of exactly that post
     * and department first
     */
    public List getJRole(long departmentId, long postId) throws Exception {
        return getJRole(departmentId, postId, true);
    }

    /**
     * @param allDepartments false for the roles of the department only: that of the post and that of all posts
     */
    public List getJRole(long departmentId, long postId, boolean allDepartments) throws Exception {
        List exact = new ArrayList();
        List others = new ArrayList();
        for (Iterator it = getCache().getRoles().values().iterator(); it.hasNext(); ) {
            CompanyRole role = (CompanyRole) it.next();
            boolean depMatch = role.getDepartmentId() == departmentId || allDepartments && role.getDepartmentId() == getDepartmentAllID();
            boolean postMatch = role.getPostId() == postId || role.getPostId() == getPostAllID();
            if (role.getDepartmentId() == departmentId && role.getPostId() == postId) {
                exact.add(role);
            } else if (depMatch && postMatch) {
                others.add(role);
            }
        }
        exact.addAll(others);
        return exact;
    }

    /**
     * @return the role of exactly the post in the department, made when there is none
     */
    public CompanyRole getOrCreateAllRole(long departmentId, long postId) throws Exception {
        List roles = getJRole(departmentId, postId);
        if (!roles.isEmpty()) {
            CompanyRole role = (CompanyRole) roles.get(0);
            if (role.getDepartmentId() == departmentId && role.getPostId() == postId) {
                return role;
            }
        }
        CompanyRole role = new CompanyRole(postId, departmentId, "");
        return addCompanyRole(role) ? role : null;
    }

    public boolean addCompanyRole(CompanyRole role) throws Exception {
        if (getCache().isSynced()) {
            TableDataSyncDB.getInstance().saveJRole(role);
        } else {
            FSDAOManager.createSession().save(role);
        }
        if (role.getId() < 0) {
            return false;
        }
        getCache().refreshRoles();
        UserCache.refreshAfterUpdateJRole(role);
        return true;
    }

    /**
     * Deletes the role from the platform database; the roles of users kept in a data set are not deleted.
     */
    public boolean deleteCompanyRole(long roleId) throws Exception {
        if (getCache().isSynced()) {
            return false;
        }
        deletePrivileges(roleId);
        boolean deleted = FSDAOManager.createSession().deleteByPrimaryKey(CompanyRole.class, roleId);
        getCache().reInit();
        UserCache.refreshAfterDeleteCompanyRole(roleId);
        return deleted;
    }

    public Set getUsersID(long roleId) throws Exception {
        Set ids = new HashSet();
        CompanyRole role = (CompanyRole) getCache().getRole(roleId);
        if (role == null) {
            return ids;
        }
        List users = UserControl.getInstance().findAllUserWithoutSort();
        for (int i = 0; i < users.size(); i++) {
            long userId = ((User) users.get(i)).getId();
            if (UserControl.getInstance().getAllCompanyRoleIDs(userId).contains(Long.valueOf(roleId))) {
                ids.add(Long.valueOf(userId));
            }
        }
        return ids;
    }

    /**
     * @return the roles, each with the names of its department and post
     */
    public JSONArray getAllCompanyRoleInfo() throws Exception {
        JSONArray array = new JSONArray();
        for (Iterator it = getAllCompanyRole().iterator(); it.hasNext(); ) {
            CompanyRole role = (CompanyRole) it.next();
            JSONObject jo = role.createJSONConfig();
            jo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ","));
            jo.put("postname", PostControl.getInstance().getPostName(role.getPostId()));
            array.put(jo);
        }
        return array;
    }
}
