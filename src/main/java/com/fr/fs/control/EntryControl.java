/*
 * Manages catalogue entries of several types by dispatching on an integer entry type to a per-type
 * DAO singleton and mirroring each successful write in EntryCache. Reads come straight from
 * EntryCache, while saves, deletes and re-sorts write through a DAO first and then update the
 * cache, rebuilding it fully when a targeted update throws. Sorting rewrites every sibling's sort
 * index under one shared lock, and a separate method checks folder-edit privileges before a save,
 * throwing NoPrivilegeException when they are missing.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.base.entity.UserEntryNotification;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.BIReportEntryDAO;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.FastQueryEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ProcessEntryDAO;
import com.fr.fs.dao.ReportProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.platform.entry.AnalysisEntry;
import com.fr.fs.web.platform.entry.BIReportEntry;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.fs.web.platform.entry.FastQueryEntry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ProcessEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;

import java.util.HashMap;
import java.util.Set;

/**
 * 目录实体管理
 */
public class EntryControl {
    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static EntryControl ec;
    /**
     * Monitor shared by sortEntry and sortFolderEntry so two re-sorts of sibling lists on this
     * instance cannot interleave their index rewrites.
     */
    private Object SORT_LOCK = new Object();

    public static EntryControl getInstance() {
        if (ec == null) {
            ec = new EntryControl();
        }
        return ec;
    }

    public Entry getEntry(int entryType, long eid) {
        return EntryCache.getCacheEntry(entryType, eid);
    }

    public EntryTreeFolderNode getRootNode() {
        return EntryCache.getRootNode();
    }

    public EntryTreeFolderNode getFolderNode(long folderId) {
        return EntryCache.getFolderTreeNode(folderId);
    }

    public boolean saveOrUpdateEntry(Entry entry) throws Exception{
        if (entry == null) {
            return false;
        }

        // The FS context flag is set before any DAO write is attempted.
        FSContext.setUseingFS();
        boolean flag = false;
        // Each type value is paired with one DAO and a matching cast; a type outside 0 to 8 leaves
        // flag false, so nothing is saved and false is returned.
        if (entry.getEntryType() == 0) {
            flag = FolderEntryDAO.getInstance().saveOrUpdate((FolderEntry) entry);
        } else if (entry.getEntryType() == 2) {
            flag = ReportletEntryDAO.getInstance().saveOrUpdate((ReportletEntry) entry);
        } else if (entry.getEntryType() == 1) {
            flag = FileEntryDAO.getInstance().saveOrUpdate((FileEntry) entry);
        } else if (entry.getEntryType() == 3) {
            flag = URLEntryDAO.getInstance().saveOrUpdate((URLEntry) entry);
        } else if (entry.getEntryType() == 4) {
            flag = AnalysisEntryDAO.getInstance().saveOrUpdate((AnalysisEntry) entry);
        } else if (entry.getEntryType() == 5) {
            flag = ProcessEntryDAO.getInstance().saveOrUpdate((ProcessEntry) entry);
        } else if (entry.getEntryType() == 6) {
            flag = FastQueryEntryDAO.getInstance().saveOrUpdate((FastQueryEntry) entry);
        } else if (entry.getEntryType() == 7) {
            flag = BIReportEntryDAO.getInstance().saveOrUpdate((BIReportEntry) entry);
        } else if (entry.getEntryType() == 8) {
            flag = ReportProcessEntryDAO.getInstance().saveOrUpdate((ReportProcessEntry) entry);
        }
        if (flag) {
            try {
                EntryCache.cache(entry);
            } catch (Exception e) {
                // A cache failure after a successful save triggers a full rebuild, and the method
                // still returns true because the data was stored.
                EntryCache.reInit();
            }
            return true;
        }
        return false;
    }

    /**
     * 
     * @param entry 需要存储的目录实体
     * @param uid 当前登录用户id
     * @throws Exception
     */
    public void checkSaveOrUpdateEntryPrivilege(BaseEntry entry, long uid) throws Exception {
    	    	
    	FSPrivilegeTools pui= FSPrivilegeTools.getInstance();
    	    	
        // Checks apply only when edit-report authority is enabled and the user is not the super
        // manager; otherwise the method returns without checking.
        if (FSConfig.getInstance().isEditReportAuthority() && uid != UserControl.getInstance().getSuperManagerID()) {
        	Set<EntryTypeAndID> privileges = UserControl.getInstance().getAllEntryPrivileges(uid);
            // A negative id means a new entry, which needs edit rights on the target parent folder
            // (type 0).
            if (entry.getId() < 0) {// 表示新建目录或其它
                if (!pui.hasFolderEditPrivilege(privileges, EntryTypeAndID.getInstance(0, entry.getParentId()))) {
                    throw new NoPrivilegeException();
                }
            } else {
                // A changed display name with a real parent (id at least 0) is checked against the
                // parent folder rather than the entry itself.
                if (!ComparatorUtils.equals(getEntry(entry.getEntryType(), entry.getId()).getDisplayName(), entry.getDisplayName())
                        && entry.getParentId() >= 0) {// 包括文件重命名且新父目录是真实目录
                    if (!pui.hasFolderEditPrivilege(privileges, EntryTypeAndID.getInstance(0, entry.getParentId()))) {
                        throw new NoPrivilegeException();
                    }
                } else {// 修改操作
                    // Plain edits need edit rights on the entry itself, checked by its own type
                    // and id.
                    if (!pui.hasFolderEditPrivilege(privileges, EntryTypeAndID.getInstance(entry.getEntryType(),
                            entry.getId()))) {
                        throw new NoPrivilegeException();
                    }
                    // Moving to a different real parent also requires edit rights on that new
                    // parent folder.
                    if (getEntry(entry.getEntryType(), entry.getId()).getParentId() != entry.getParentId()
                            && entry.getParentId() >= 0
                            && !pui.hasFolderEditPrivilege(privileges, EntryTypeAndID.getInstance(0, entry.getParentId()))) {
                        throw new NoPrivilegeException();
                    }
                }
            }

        }
    }

    public boolean deleteEntry(Entry entry) throws Exception{
        if (entry == null) {
            return false;
        }
        return deleteEntry(entry.getEntryType(), entry.getId());
    }

    public boolean deleteEntry(int etype, long eid) throws Exception{
        if (eid < 0) {
            return false;
        }
        // Cache cleanup runs only after the DAO confirms deletion; any cleanup failure rebuilds
        // the cache and still returns true.
        if (getEntryDAO(etype).deleteByID(eid)) {
            try {
            	
            	if(etype == 1){//删除文件的同时删除相关定时任务输出和用户通知
    		    	ScheduleLinkOutput linkOut = 
        				ScheduleLinkOutputDAO.getInstance().findByFileEntryId(eid);
    		    	if(linkOut != null){
    					// linkOut was found by eid, so its file entry id refers to the same file;
    					// the schedule link row is deleted with it.
    					EntryCache.removeCache(etype, linkOut.getFileEntryId());
    					ScheduleLinkOutputDAO.getInstance().deleteByFileEntryId(linkOut.getFileEntryId());
    				}else{
    					EntryCache.removeCache(etype, eid);
    				}				
	    			HashMap<String,String> map = new HashMap<String,String>();
	    			// The key is the type and id concatenated as text, e.g. etype 1 and eid 25
	    			// give "125"; notifications with that entryid are removed.
	    			map.put("entryid", etype+""+eid);
	    			FSDAOManager.createSession().deleteByFields(UserEntryNotification.class,map);
            	}else{
            		EntryCache.removeCache(etype, eid);
            	}

            } catch (Exception e) {
                EntryCache.reInit();
            }
            return true;
        }
        return false;
    }

    public void sortEntry(long deid, int newIndex, int type) throws Exception{
        if (deid > 0 && newIndex >= 0) {
            Entry entry = getInstance().getEntry(type, deid);
            if (entry != null) {
                //用锁控制同步
                synchronized (SORT_LOCK) {
                    // Works on the siblings of the same type under the entry's parent; an entry
                    // missing from that list leaves the order unchanged.
                    Entry[] entries = getInstance().getFolderNode(entry.getParentId()).getNodes(type);
                    // Clamps the target to the last slot, so with 4 siblings a newIndex of 10
                    // becomes 3.
                    newIndex = Math.min(newIndex, entries.length - 1);
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].getId() == entry.getId()) {
                            // Shifts later items left to close the gap, then shifts items right to
                            // open the slot: moving B from index 1 to 3 in [A,B,C,D] goes
                            // [A,C,D,D] then [A,C,D,B].
                            for (int j = i; j < entries.length - 1; j++) {
                                entries[j] = entries[j + 1];
                            }
                            for (int j = entries.length - 1; j > newIndex; j--) {
                                entries[j] = entries[j - 1];
                            }
                            entries[newIndex] = entry;
                            for (int j = 0; j < entries.length; j++) {
                                // Sort indexes are renumbered from 1 for every sibling; only rows
                                // the session saves successfully are re-cached.
                                entries[j].setSortindex(j + 1);
                                if (FSDAOManager.createSession().saveOrUpdate(entries[j])) {
                                    EntryCache.cache(entries[j]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void sortFolderEntry(long deid, int newIndex) throws Exception{
        if (deid > 0 && newIndex >= 0) {
            FolderEntry entry =  (FolderEntry)getInstance().getEntry(0,deid);
            if (entry != null) {
                //用锁控制同步
                synchronized (SORT_LOCK) {
                    // Same reorder as sortEntry, applied to the parent's visible folders fetched
                    // without a privilege check, so hidden-by-permission folders still get
                    // renumbered.
                    FolderEntry[] entries = getInstance().getFolderNode(entry.getParentId()).getAllShowFolderNoPVCheck();
                    newIndex = Math.min(newIndex,entries.length-1);
                    for (int i=0; i<entries.length; i++){
                        if(entries[i].getId() == entry.getId()){
                            for (int j=i;j<entries.length-1;j++){
                                entries[j] = entries[j+1];
                            }
                            for (int j=entries.length-1;j>newIndex;j--){
                                entries[j] = entries[j-1];
                            }
                            entries[newIndex] = entry;
                            for (int j=0;j<entries.length;j++){
                                entries[j].setSortindex(j+1);
                                if(FolderEntryDAO.getInstance().saveOrUpdate(entries[j])){
                                    EntryCache.cache(entries[j]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取根目录下可见文件夹
     *
     * @return 文件夹配置JSONArray
     */
    public JSONArray getRootShowFolder(long uid) throws Exception{
    	// Returns null unless uid is non-negative or equals the super manager id.
    	if (uid >= 0 || uid == UserControl.getInstance().getSuperManagerID()) {
            // The root node supplies the folders visible to uid; a null result yields an empty
            // array.
            FolderEntry[] ents = EntryCache.getRootNode().getShowFolderEntrys(uid);
            JSONArray jsonArray = new JSONArray();
            if (ents != null) {
                for (int i = 0; i < ents.length; i++) {
                    jsonArray.put(ents[i].createJSONConfig());
                }
            }
            return jsonArray;
        }
        return null;
    }


    /**
     * Uses the same type-to-DAO mapping as saveOrUpdateEntry, but rejects unknown types with
     * IllegalArgumentException instead of returning false.
     */
    private EntryDAO getEntryDAO(int etype) {
        if (etype == 0) {
            return FolderEntryDAO.getInstance();
        } else if (etype == 2) {
            return ReportletEntryDAO.getInstance();
        } else if (etype == 1) {
            return FileEntryDAO.getInstance();
        } else if (etype == 3) {
            return URLEntryDAO.getInstance();
        } else if (etype == 4) {
            return AnalysisEntryDAO.getInstance();
        } else if (etype == 5) {
            return ProcessEntryDAO.getInstance();
        } else if (etype == 6) {
            return FastQueryEntryDAO.getInstance();
        } else if (etype == 7) {
            return BIReportEntryDAO.getInstance();
        }  else if (etype == 8) {
            return ReportProcessEntryDAO.getInstance();
        }  else {
			throw new IllegalArgumentException("Illegal Type!");
		}
    }
}
