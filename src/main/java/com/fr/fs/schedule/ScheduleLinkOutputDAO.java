package com.fr.fs.schedule;

import com.fr.fs.dao.FSDAOManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The links of schedule outputs and file entries.
 */
public class ScheduleLinkOutputDAO {

    private static final ScheduleLinkOutputDAO INSTANCE = new ScheduleLinkOutputDAO();

    public static ScheduleLinkOutputDAO getInstance() {
        return INSTANCE;
    }

    public ScheduleLinkOutput findByFileEntryId(long fileEntryId) throws Exception {
        List list = FSDAOManager.createSession().listByFieldValues(ScheduleLinkOutput.class, byFileEntry(fileEntryId));
        return list.isEmpty() ? null : (ScheduleLinkOutput) list.get(0);
    }

    /**
     * @return the links of the schedule output, in the order they were made
     */
    public List findByOutputId(long outputId) throws Exception {
        return FSDAOManager.createSession().listByFieldValues(ScheduleLinkOutput.class, Collections.singletonMap("outputId", Long.valueOf(outputId)));
    }

    public boolean deleteByFileEntryId(long fileEntryId) throws Exception {
        return FSDAOManager.createSession().deleteByFields(ScheduleLinkOutput.class, byFileEntry(fileEntryId));
    }

    private static Map byFileEntry(long fileEntryId) {
        return Collections.singletonMap("fileEntryId", Long.valueOf(fileEntryId));
    }
}
