package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.StashData;

import java.util.HashMap;
import java.util.Map;

/**
 * The values kept of the reports of tasks.
 */
public class StashDataDAO extends ProcessDAO<StashData> {

    private static final StashDataDAO INSTANCE = new StashDataDAO();

    private StashDataDAO() {
        super(StashData.class, StashData.TABLE_MAPPER);
    }

    public static StashDataDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the user's values of the report of the task, in place of those kept before.
     */
    public void saveOrUpdate(long userId, long taskImplId, String reportPath, String data) throws Exception {
        delete(userId, taskImplId, reportPath);
        save(new StashData(userId, taskImplId, reportPath, data));
    }

    public boolean delete(long userId, long taskImplId, String reportPath) throws Exception {
        Map fields = new HashMap();
        fields.put("userId", Long.valueOf(userId));
        fields.put("taskImplId", Long.valueOf(taskImplId));
        fields.put("reportPath", reportPath);
        return session().deleteByFields(StashData.class, fields);
    }
}
