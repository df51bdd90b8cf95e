package com.fr.fs.cache;

import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the platform's directory and what it holds.
 */
public class EntryTreeFolderNode {

    private final long folderId;

    EntryTreeFolderNode(long folderId) {
        this.folderId = folderId;
    }

    /**
     * @return the entries of that type in the folder
     */
    public Entry[] getNodes(int type) {
        return EntryCache.getChildren(folderId, type);
    }

    /**
     * @return the folders in the folder, whoever asks
     */
    public FolderEntry[] getAllShowFolderNoPVCheck() {
        Entry[] folders = getNodes(0);
        FolderEntry[] result = new FolderEntry[folders.length];
        System.arraycopy(folders, 0, result, 0, folders.length);
        return result;
    }

    /**
     * @return the folders in the folder that the user may see
     */
    public FolderEntry[] getShowFolderEntrys(long userId) {
        FolderEntry[] folders = getAllShowFolderNoPVCheck();
        List<FolderEntry> shown = new ArrayList<FolderEntry>();
        for (int i = 0; i < folders.length; i++) {
            if (UserControl.getInstance().hasEntryPrivilege(userId, 0, folders[i].getId())) {
                shown.add(folders[i]);
            }
        }
        return shown.toArray(new FolderEntry[shown.size()]);
    }
}
