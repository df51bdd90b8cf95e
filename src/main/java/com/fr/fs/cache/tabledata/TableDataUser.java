package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A user read from a data set: the values of his row, and his jobs and custom roles, as the rows name them.
 */
public class TableDataUser {

    private final long id;
    private final String userName;
    private final String password;
    private String name;
    private String email;
    private String mobile;
    private String departmentValue;
    private long departmentPid;
    private String postValue;
    private String roleValue;
    private final Set<Job> jobs = new LinkedHashSet<Job>();
    private final Set<String> sroles = new LinkedHashSet<String>();

    public TableDataUser(Long id, String userName, String password) {
        this.id = id.longValue();
        this.userName = userName;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDepartmentValue() {
        return departmentValue;
    }

    public void setDepartmentValue(String departmentValue) {
        this.departmentValue = departmentValue;
    }

    public long getDepartmentPid() {
        return departmentPid;
    }

    public void setDepartmentPid(long departmentPid) {
        this.departmentPid = departmentPid;
    }

    public String getPostValue() {
        return postValue;
    }

    public void setPostValue(String postValue) {
        this.postValue = postValue;
    }

    public String getRoleValue() {
        return roleValue;
    }

    public void setRoleValue(String roleValue) {
        this.roleValue = roleValue;
    }

    /**
     * Gives the user the post in the department, both named as the data set names them.
     */
    public void addJob(String departmentName, String postName, long departmentPid) throws Exception {
        if (departmentName == null || postName == null) {
            return;
        }
        Department department = TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(departmentName, departmentPid);
        Post post = TableDataSyncDB.getInstance().findPostByPostName(postName);
        if (department != null && post != null) {
            jobs.add(new Job(department.getId(), post.getId()));
        }
    }

    public void addSrole(String roleName) {
        if (roleName != null) {
            sroles.add(roleName);
        }
    }

    /**
     * @return the user's jobs, by the ids of their departments and posts
     */
    public Iterator getJobIterator() {
        return jobs.iterator();
    }

    /**
     * @return the user, as the platform knows users
     */
    public User getUser() {
        User user = new User(userName, password, name, null, false, mobile, null, email);
        user.setId(id);
        return user;
    }
}
