package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessNode;

/**
 * The nodes of the processes.
 */
public class ProcessNodeDAO extends ProcessDAO<ProcessNode> {

    private static final ProcessNodeDAO INSTANCE = new ProcessNodeDAO();

    private ProcessNodeDAO() {
        super(ProcessNode.class, ProcessNode.TABLE_MAPPER);
    }

    public static ProcessNodeDAO getInstance() {
        return INSTANCE;
    }
}
