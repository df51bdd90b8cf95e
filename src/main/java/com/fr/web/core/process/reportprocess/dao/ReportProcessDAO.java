package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ReportProcess;

/**
 * The processes of the workflow.
 */
public class ReportProcessDAO extends ProcessDAO<ReportProcess> {

    private static final ReportProcessDAO INSTANCE = new ReportProcessDAO();

    private ReportProcessDAO() {
        super(ReportProcess.class, ReportProcess.TABLE_MAPPER);
    }

    public static ReportProcessDAO getInstance() {
        return INSTANCE;
    }
}
