package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_server_config: the server's configuration.
 */
public class ServerConfigService extends ActionsService {

    /**
     * The version of the platform's pages, the time the server first told it; -1 until then.
     */
    public static long PLATFORM_VERSIONID = -1;

    public ServerConfigService() {
        super(new ActionCMD[]{
                new ServerConfigSetBasicAttrAction(),
                new ServerConfigGetInfoAction()
        });
    }

    public String actionOP() {
        return "fs_server_config";
    }
}
