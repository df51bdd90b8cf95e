package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.control.dao.UserJob;
import com.fr.fs.dao.FSDAOManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The departments by id. The top departments lie under the company, department -1; department 0 stands for all departments.
 */
public class DepartmentCache {

    static final long ROOT_ID = -1;

    private static Map<Long, Department> departments;

    private DepartmentCache() {
    }

    static synchronized Map<Long, Department> getDepartments() {
        if (departments == null) {
            Map<Long, Department> map = new LinkedHashMap<Long, Department>();
            try {
                List list = FSConfig.getInstance().getControl().getDepartmentDAO().findAll();
                for (int i = 0; i < list.size(); i++) {
                    Department department = (Department) list.get(i);
                    map.put(Long.valueOf(department.getId()), department);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            departments = map;
        }
        return departments;
    }

    public static synchronized Department getDepartment(long id) {
        return getDepartments().get(Long.valueOf(id));
    }

    public static synchronized Department getDepartmentByNameAndPid(String name, long pid) {
        for (Iterator<Department> it = getDepartments().values().iterator(); it.hasNext(); ) {
            Department department = it.next();
            if (department.getPid() == pid && ComparatorUtils.equals(department.getName(), name)) {
                return department;
            }
        }
        return null;
    }

    public static synchronized Long[] getDpidsByPid(long pid) {
        List<Long> ids = new ArrayList<Long>();
        for (Iterator<Department> it = getDepartments().values().iterator(); it.hasNext(); ) {
            Department department = it.next();
            if (department.getPid() == pid) {
                ids.add(Long.valueOf(department.getId()));
            }
        }
        return ids.toArray(new Long[ids.size()]);
    }

    /**
     * @return the ids from the top department down to this one, null when there is no such department
     */
    public static Long[] getDepartmentPath(long id) {
        List<Long> path = new ArrayList<Long>();
        for (Department d = getDepartment(id); d != null && !path.contains(Long.valueOf(d.getId())); d = getDepartment(d.getPid())) {
            path.add(Long.valueOf(d.getId()));
        }
        if (path.isEmpty()) {
            return null;
        }
        Collections.reverse(path);
        return path.toArray(new Long[path.size()]);
    }

    /**
     * @param appendStr null for the department's name, else what joins the names from the top department down to this one
     */
    public static String getShowDepartmentName(long id, String appendStr) {
        Long[] path = getDepartmentPath(id);
        if (path == null) {
            return null;
        }
        if (appendStr == null) {
            return getDepartment(id).getName();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            sb.append(i == 0 ? "" : appendStr).append(getDepartment(path[i].longValue()).getName());
        }
        return sb.toString();
    }

    public static synchronized void cache(Department department) {
        getDepartments().put(Long.valueOf(department.getId()), department);
    }

    public static void cacheNewName(long id, String name) {
        getDepartment(id).setName(name);
    }

    /**
     * Deletes the department, the departments under it and the jobs in them from the platform database.
     */
    public static synchronized boolean removeCache(long id) throws Exception {
        Long[] children = getDepartment(id) == null ? new Long[0] : getDpidsByPid(id);
        boolean removed = true;
        for (int i = 0; i < children.length; i++) {
            removed &= removeCache(children[i].longValue());
        }
        FSDAOManager.createSession().deleteByFields(UserJob.class, Collections.singletonMap("departmentId", Long.valueOf(id)));
        removed &= FSDAOManager.createSession().deleteByPrimaryKey(Department.class, id);
        getDepartments().remove(Long.valueOf(id));
        return removed;
    }

    public static synchronized void reInit() {
        departments = null;
    }

    /**
     * @return the company, with all departments under it
     */
    public static DepartmentTreeNode getRootNode() {
        return new DepartmentTreeNode(new Department(Long.valueOf(ROOT_ID), Inter.getLocText("Company"), "", -2L));
    }
}
