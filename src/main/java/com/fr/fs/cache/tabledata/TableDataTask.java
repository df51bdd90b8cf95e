package com.fr.fs.cache.tabledata;

import com.fr.fs.dao.TaskInfoUser;

/**
 * A task of a user of a data set, by the name of the user.
 */
public class TableDataTask {

    private long id;
    private String userName;
    private long taskInfoId;

    public TableDataTask() {
    }

    public TableDataTask(String userName, TaskInfoUser task) {
        this.id = task.getId();
        this.userName = userName;
        this.taskInfoId = task.getTaskInfoId();
    }

    public long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id.longValue();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTaskInfoId() {
        return taskInfoId;
    }

    public void setTaskInfoId(long taskInfoId) {
        this.taskInfoId = taskInfoId;
    }

    /**
     * @return the task, of the user of that id
     */
    public TaskInfoUser getTaskInfoUser(long userId) {
        TaskInfoUser task = new TaskInfoUser(userId, taskInfoId);
        task.setId(id);
        return task;
    }
}
