package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.AnalysisEntry;

/**
 * The analysis entries.
 */
public class AnalysisEntryDAO extends EntryDAO {

    private static final AnalysisEntryDAO INSTANCE = new AnalysisEntryDAO();

    private AnalysisEntryDAO() {
        super(AnalysisEntry.class);
    }

    public static AnalysisEntryDAO getInstance() {
        return INSTANCE;
    }
}
