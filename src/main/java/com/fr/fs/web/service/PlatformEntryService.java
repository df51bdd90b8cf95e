package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_platform_entry: the platform's home page.
 */
public class PlatformEntryService extends ActionsService {

    public PlatformEntryService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_platform_entry";
    }
}
