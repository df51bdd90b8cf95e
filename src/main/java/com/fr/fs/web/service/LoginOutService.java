package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_login_out: login and logout of the platform.
 */
public class LoginOutService extends ActionsService {

    public LoginOutService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_login_out";
    }
}
