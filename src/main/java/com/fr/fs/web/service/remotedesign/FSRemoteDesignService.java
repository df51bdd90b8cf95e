package com.fr.fs.web.service.remotedesign;

import com.fr.fs.web.service.ActionsService;
import com.fr.web.core.ActionCMD;

/**
 * op=fs_remote_design: designers working on this server remotely.
 */
public class FSRemoteDesignService extends ActionsService {

    public FSRemoteDesignService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_remote_design";
    }
}
