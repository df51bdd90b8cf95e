package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.FastQueryEntry;

/**
 * The fast query entries.
 */
public class FastQueryEntryDAO extends EntryDAO {

    private static final FastQueryEntryDAO INSTANCE = new FastQueryEntryDAO();

    private FastQueryEntryDAO() {
        super(FastQueryEntry.class);
    }

    public static FastQueryEntryDAO getInstance() {
        return INSTANCE;
    }
}
