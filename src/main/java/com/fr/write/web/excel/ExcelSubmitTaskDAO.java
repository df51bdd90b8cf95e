package com.fr.write.web.excel;

import com.fr.fs.dao.FSDAOManager;

import java.util.List;

/**
 * The Excel submit tasks in the platform database.
 */
public class ExcelSubmitTaskDAO {

    private static final ExcelSubmitTaskDAO INSTANCE = new ExcelSubmitTaskDAO();

    private ExcelSubmitTaskDAO() {
    }

    public static ExcelSubmitTaskDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Stores a new task, which gets its id.
     */
    public void save(ExcelSubmitTask task) throws Exception {
        FSDAOManager.createSession().save(task);
    }

    public List findAll() throws Exception {
        return FSDAOManager.createSession().list(ExcelSubmitTask.class);
    }

    /**
     * @return the task, null when there is none of the id
     */
    public ExcelSubmitTask findByID(long id) throws Exception {
        return (ExcelSubmitTask) FSDAOManager.createSession().load(ExcelSubmitTask.class, id);
    }

    /**
     * @return whether a task of the id was deleted
     */
    public boolean deleteByID(long id) throws Exception {
        return FSDAOManager.createSession().deleteByPrimaryKey(ExcelSubmitTask.class, id);
    }
}
