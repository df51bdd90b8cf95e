package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_external_source: outside sources of the platform's entries.
 */
public class ExternalSourceService extends ActionsService {

    public ExternalSourceService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_external_source";
    }
}
