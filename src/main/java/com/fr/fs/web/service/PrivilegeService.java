package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_privilege: the privileges of the platform.
 */
public class PrivilegeService extends ActionsService {

    public PrivilegeService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_privilege";
    }
}
