package com.fr.fs.cache;

import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.BIReportEntryDAO;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FastQueryEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ProcessEntryDAO;
import com.fr.fs.dao.ReportProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.fs.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of the platform's directory, by type and id, read from the platform database when first asked for.
 * The top folder has id 0.
 */
public class EntryCache {

    private static final EntryDAO[] DAOS = new EntryDAO[]{
            FolderEntryDAO.getInstance(), FileEntryDAO.getInstance(), ReportletEntryDAO.getInstance(), URLEntryDAO.getInstance(),
            AnalysisEntryDAO.getInstance(), ProcessEntryDAO.getInstance(), FastQueryEntryDAO.getInstance(),
            BIReportEntryDAO.getInstance(), ReportProcessEntryDAO.getInstance()
    };

    private static Map<EntryTypeAndID, Entry> entries;

    private EntryCache() {
    }

    private static synchronized Map<EntryTypeAndID, Entry> getEntries() {
        if (entries == null) {
            Map<EntryTypeAndID, Entry> map = new LinkedHashMap<EntryTypeAndID, Entry>();
            try {
                for (int i = 0; i < DAOS.length; i++) {
                    List list = DAOS[i].findAll();
                    for (int j = 0; j < list.size(); j++) {
                        Entry entry = (Entry) list.get(j);
                        map.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            entries = map;
        }
        return entries;
    }

    public static synchronized Entry getCacheEntry(int type, long id) {
        return getEntries().get(EntryTypeAndID.getInstance(type, id));
    }

    public static synchronized void cache(Entry entry) {
        getEntries().put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
    }

    public static synchronized void removeCache(int type, long id) {
        getEntries().remove(EntryTypeAndID.getInstance(type, id));
    }

    public static synchronized void reInit() {
        entries = null;
    }

    public static EntryTreeFolderNode getRootNode() {
        return getFolderTreeNode(0);
    }

    public static EntryTreeFolderNode getFolderTreeNode(long folderId) {
        return new EntryTreeFolderNode(folderId);
    }

    /**
     * @return the entries of the type in the folder, in their order
     */
    static synchronized Entry[] getChildren(long folderId, int type) {
        List<Entry> children = new ArrayList<Entry>();
        for (Iterator<Entry> it = getEntries().values().iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.getParentId() == folderId && entry.getEntryType() == type) {
                children.add(entry);
            }
        }
        Collections.sort(children, new Comparator<Entry>() {
            public int compare(Entry e1, Entry e2) {
                return e1.getSortindex() - e2.getSortindex();
            }
        });
        return children.toArray(new Entry[children.size()]);
    }
}
