package com.fr.fs.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

/**
 * The reportlet entries.
 */
public class ReportletEntryDAO extends EntryDAO {

    private static final ReportletEntryDAO INSTANCE = new ReportletEntryDAO();

    private ReportletEntryDAO() {
        super(ReportletEntry.class);
    }

    public static ReportletEntryDAO getInstance() {
        return INSTANCE;
    }

    public ReportletEntry findByID(long id) throws Exception {
        return (ReportletEntry) FSDAOManager.createSession().load(ReportletEntry.class, id);
    }
}
