package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Department;

import java.util.Iterator;
import java.util.List;

/**
 * The departments of the platform.
 */
public interface DepartmentDAO {

    List findAll() throws Exception;

    void save(Department department) throws Exception;

    boolean updateDepartmentName(long id, String name) throws Exception;

    /**
     * @param objRole true for relations holding the Post and the User themselves, false for their ids
     * @return the jobs of the department: relations of a Post and a User, with the job's id
     */
    Iterator getUserAndPostIterator(long departmentId, boolean objRole) throws Exception;
}
