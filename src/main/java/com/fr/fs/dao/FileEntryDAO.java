package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.FileEntry;

/**
 * The file entries.
 */
public class FileEntryDAO extends EntryDAO {

    private static final FileEntryDAO INSTANCE = new FileEntryDAO();

    private FileEntryDAO() {
        super(FileEntry.class);
    }

    public static FileEntryDAO getInstance() {
        return INSTANCE;
    }
}
