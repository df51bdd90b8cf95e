package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_load: the platform's sign-in.
 */
public class FSLoadService extends ActionsService {

    public FSLoadService() {
        super(new ActionCMD[]{
                new FSLoadLoginAction()
        });
    }

    public String actionOP() {
        return "fs_load";
    }
}
