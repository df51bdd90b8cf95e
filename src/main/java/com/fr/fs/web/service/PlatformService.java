package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fr_platform: the platform.
 */
public class PlatformService extends ActionsService {

    public PlatformService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fr_platform";
    }
}
