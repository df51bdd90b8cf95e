package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTask;

/**
 * The tasks issued of the processes.
 */
public class ProcessTaskDAO extends ProcessDAO<ProcessTask> {

    private static final ProcessTaskDAO INSTANCE = new ProcessTaskDAO();

    private ProcessTaskDAO() {
        super(ProcessTask.class, ProcessTask.TABLE_MAPPER);
    }

    public static ProcessTaskDAO getInstance() {
        return INSTANCE;
    }

    public boolean updateIssueOver(long id, boolean issueOver) throws Exception {
        return updateField(id, ProcessTask.ISSUE_OVER, Boolean.valueOf(issueOver));
    }
}
