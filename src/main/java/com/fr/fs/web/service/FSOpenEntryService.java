package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_open_entry: the entries of the platform opened from outside.
 */
public class FSOpenEntryService extends ActionsService {

    public FSOpenEntryService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_open_entry";
    }
}
