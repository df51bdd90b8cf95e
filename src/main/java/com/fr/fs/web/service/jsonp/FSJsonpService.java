package com.fr.fs.web.service.jsonp;

import com.fr.fs.web.service.ActionsService;
import com.fr.web.core.ActionCMD;

/**
 * op=fs_jsonp: the platform's data for pages of other sites.
 */
public class FSJsonpService extends ActionsService {

    public FSJsonpService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_jsonp";
    }
}
