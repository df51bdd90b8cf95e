package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_entry: the entries of the platform's directory.
 */
public class FSEntryService extends ActionsService {

    public FSEntryService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_entry";
    }
}
