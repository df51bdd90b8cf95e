package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

/**
 * The tasks as they go from node to node: one for each operator of the node a task is at.
 */
public class ProcessTaskImplDAO extends ProcessDAO<ProcessTaskImpl> {

    private static final ProcessTaskImplDAO INSTANCE = new ProcessTaskImplDAO();

    private ProcessTaskImplDAO() {
        super(ProcessTaskImpl.class, ProcessTaskImpl.TABLE_MAPPER);
    }

    public static ProcessTaskImplDAO getInstance() {
        return INSTANCE;
    }

    public boolean delete(ProcessTaskImpl impl) throws Exception {
        return deleteByID(impl.getId());
    }

    public boolean updateState(long id, int state) throws Exception {
        return updateField(id, ProcessTaskImpl.STATE, Integer.valueOf(state));
    }

    public boolean updateNote(long id, String note) throws Exception {
        return updateField(id, ProcessTaskImpl.NOTE, note);
    }

    public boolean updateSonTask(long id, String sonTaskId) throws Exception {
        return updateField(id, ProcessTaskImpl.SON_TASK_IDS, sonTaskId);
    }

    public boolean updateAlerted(long id, boolean alerted) throws Exception {
        return updateField(id, ProcessTaskImpl.ALERTED, Boolean.valueOf(alerted));
    }
}
