package com.fr.fs.dao;

import com.fr.fs.schedule.entry.FolderEntry;

/**
 * The folders.
 */
public class FolderEntryDAO extends EntryDAO {

    private static final FolderEntryDAO INSTANCE = new FolderEntryDAO();

    private FolderEntryDAO() {
        super(FolderEntry.class);
    }

    public static FolderEntryDAO getInstance() {
        return INSTANCE;
    }
}
