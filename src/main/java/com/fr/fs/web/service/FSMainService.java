package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_main: the platform's main page.
 */
public class FSMainService extends ActionsService {

    public FSMainService() {
        super(new ActionCMD[]{
                new FSMainEntryReportAction()
        });
    }

    public String actionOP() {
        return "fs_main";
    }
}
