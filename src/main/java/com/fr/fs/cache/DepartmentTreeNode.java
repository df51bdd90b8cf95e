package com.fr.fs.cache;

import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A department with the departments under it.
 */
public class DepartmentTreeNode {

    private final Department department;

    public DepartmentTreeNode(Department department) {
        this.department = department;
    }

    public Department getDepartment() {
        return department;
    }

    public DepartmentTreeNode[] getNodes() {
        Long[] ids = DepartmentCache.getDpidsByPid(department.getId());
        DepartmentTreeNode[] nodes = new DepartmentTreeNode[ids.length];
        for (int i = 0; i < ids.length; i++) {
            nodes[i] = new DepartmentTreeNode(DepartmentCache.getDepartment(ids[i].longValue()));
        }
        return nodes;
    }

    /**
     * @param departmentIds the departments the user manages, null to read them from his privileges
     * @return the departments under this one the user manages: all of them when he manages all departments,
     * else the top ones of those he manages
     */
    public DepartmentTreeNode[] getNodes(long userId, Set<Long> departmentIds) {
        if (departmentIds == null) {
            departmentIds = new HashSet<Long>();
            try {
                Set privileges = UserCache.getAllDepAndCRolePrivileges(userId);
                for (Iterator it = privileges.iterator(); it.hasNext(); ) {
                    RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) it.next();
                    if (privilege.getType() == 0 && privilege.getDeporcroleid() == -1L) {
                        return getNodes();
                    }
                    if (privilege.getType() == 1) {
                        departmentIds.add(Long.valueOf(privilege.getDeporcroleid()));
                    }
                }
            } catch (Exception e) {
                return new DepartmentTreeNode[0];
            }
        }
        Set<DepartmentTreeNode> nodes = new LinkedHashSet<DepartmentTreeNode>();
        DepartmentTreeNode[] children = getNodes();
        for (int i = 0; i < children.length; i++) {
            if (departmentIds.contains(Long.valueOf(children[i].department.getId()))) {
                nodes.add(children[i]);
            } else {
                DepartmentTreeNode[] below = children[i].getNodes(userId, departmentIds);
                for (int j = 0; j < below.length; j++) {
                    nodes.add(below[j]);
                }
            }
        }
        return nodes.toArray(new DepartmentTreeNode[nodes.size()]);
    }

    public JSONObject createJSONConfig() {
        JSONObject jo = department.createJSONConfig();
        DepartmentTreeNode[] children = getNodes();
        if (children.length > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < children.length; i++) {
                array.put(children[i].createJSONConfig());
            }
            jo.put("ChildNodes", array);
        }
        return jo;
    }
}
