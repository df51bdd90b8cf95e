package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_system_examine: the examination of the server's system.
 */
public class FSSystemExamineService extends ActionsService {

    public FSSystemExamineService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_system_examine";
    }
}
