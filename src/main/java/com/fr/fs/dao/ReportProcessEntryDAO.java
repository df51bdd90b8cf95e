package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.ReportProcessEntry;

/**
 * The report workflow entries.
 */
public class ReportProcessEntryDAO extends EntryDAO {

    private static final ReportProcessEntryDAO INSTANCE = new ReportProcessEntryDAO();

    private ReportProcessEntryDAO() {
        super(ReportProcessEntry.class);
    }

    public static ReportProcessEntryDAO getInstance() {
        return INSTANCE;
    }
}
