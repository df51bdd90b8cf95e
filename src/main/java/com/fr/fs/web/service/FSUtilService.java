package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_util: helpers of the platform's pages.
 */
public class FSUtilService extends ActionsService {

    public FSUtilService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_util";
    }
}
