package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.URLEntry;

/**
 * The link entries.
 */
public class URLEntryDAO extends EntryDAO {

    private static final URLEntryDAO INSTANCE = new URLEntryDAO();

    private URLEntryDAO() {
        super(URLEntry.class);
    }

    public static URLEntryDAO getInstance() {
        return INSTANCE;
    }
}
