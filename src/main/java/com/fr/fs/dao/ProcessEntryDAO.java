package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.ProcessEntry;

/**
 * The workflow entries.
 */
public class ProcessEntryDAO extends EntryDAO {

    private static final ProcessEntryDAO INSTANCE = new ProcessEntryDAO();

    private ProcessEntryDAO() {
        super(ProcessEntry.class);
    }

    public static ProcessEntryDAO getInstance() {
        return INSTANCE;
    }
}
