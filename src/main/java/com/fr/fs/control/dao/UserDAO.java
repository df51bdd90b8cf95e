package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The users of the platform, their jobs (a post in a department) and their custom roles.
 */
public interface UserDAO {

    User findByID(long id) throws Exception;

    User findByUserName(String username) throws Exception;

    /**
     * @param password the password as the user typed it
     */
    User findByUserNameAndPassWord(String username, String password) throws Exception;

    List findAll() throws Exception;

    List findAllSortByUserName() throws Exception;

    /**
     * Stores a new user and gives it its id.
     */
    void save(User user) throws Exception;

    boolean deleteByID(long id) throws Exception;

    boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception;

    boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception;

    boolean updatePassword(long id, String password) throws Exception;

    /**
     * @return the user's jobs: relations whose values are the ids of the Department and the Post
     */
    Set getJobSet(long userId) throws Exception;

    /**
     * @return the users who hold the post in the department
     */
    Set getUserSet(long departmentId, long postId) throws Exception;

    /**
     * Gives the user the job of the relation (a Department and a Post) and sets the relation's id.
     */
    boolean addJob(long userId, RelationObject relation) throws Exception;

    boolean removeJob(long userId, RelationObject relation) throws Exception;

    /**
     * Removes the job of that id.
     *
     * @return the id of the user who held it, -1 when there was none
     */
    long removeJob(long jobId) throws Exception;

    /**
     * Gives the job of that id to the user, in the post, keeping its department.
     *
     * @return the job as it was: the ids of its User, Department and Post; null when there is none
     */
    RelationObject updateJob(long jobId, long userId, long postId) throws Exception;

    boolean addSRole(long userId, CustomRole role) throws Exception;

    boolean removeSRole(long userId, CustomRole role) throws Exception;

    /**
     * @return the user's custom roles: relations whose value is the id of the CustomRole
     */
    Set getSRoleSet(long userId) throws Exception;

    /**
     * @param single true for relations holding the User itself, false for its id
     * @return the users who hold the custom role, each a relation whose id is the user's
     */
    Set findUserSetBySRoleId(long roleId, boolean single) throws Exception;
}
