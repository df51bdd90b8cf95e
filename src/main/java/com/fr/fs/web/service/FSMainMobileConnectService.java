package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_mobile_main: the platform's main page on mobiles.
 */
public class FSMainMobileConnectService extends ActionsService {

    public FSMainMobileConnectService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_mobile_main";
    }
}
