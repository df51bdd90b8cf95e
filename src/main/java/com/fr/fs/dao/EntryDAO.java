package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.Entry;

import java.util.List;

/**
 * The entries of one type in the platform database.
 */
public class EntryDAO {

    private final Class entryClass;

    protected EntryDAO(Class entryClass) {
        this.entryClass = entryClass;
    }

    public boolean saveOrUpdate(Entry entry) throws Exception {
        return FSDAOManager.createSession().saveOrUpdate(entry);
    }

    public boolean deleteByID(long id) throws Exception {
        return FSDAOManager.createSession().deleteByPrimaryKey(entryClass, id);
    }

    public List findAll() throws Exception {
        return FSDAOManager.createSession().list(entryClass);
    }
}
