package com.fr.fs.dao;

import com.fr.data.dao.DAOBean;

/**
 * A task given to a user.
 */
public class TaskInfoUser extends DAOBean {

    private long userID;
    private long taskInfoId;

    public TaskInfoUser(long userID, long taskInfoId) {
        this.userID = userID;
        this.taskInfoId = taskInfoId;
    }

    public long getUserID() {
        return userID;
    }

    public long getTaskInfoId() {
        return taskInfoId;
    }
}
