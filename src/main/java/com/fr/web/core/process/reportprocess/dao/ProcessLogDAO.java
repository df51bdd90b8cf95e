package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessLog;

/**
 * The log of the workflow.
 */
public class ProcessLogDAO extends ProcessDAO<ProcessLog> {

    private static final ProcessLogDAO INSTANCE = new ProcessLogDAO();

    private ProcessLogDAO() {
        super(ProcessLog.class, ProcessLog.TABLE_MAPPER);
    }

    public static ProcessLogDAO getInstance() {
        return INSTANCE;
    }
}
