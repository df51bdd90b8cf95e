package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.BIReportEntry;

/**
 * The BI report entries.
 */
public class BIReportEntryDAO extends EntryDAO {

    private static final BIReportEntryDAO INSTANCE = new BIReportEntryDAO();

    private BIReportEntryDAO() {
        super(BIReportEntry.class);
    }

    public static BIReportEntryDAO getInstance() {
        return INSTANCE;
    }
}
