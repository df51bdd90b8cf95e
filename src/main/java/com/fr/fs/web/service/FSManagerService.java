package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_manager: the platform's management page.
 */
public class FSManagerService extends ActionsService {

    public FSManagerService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_manager";
    }
}
