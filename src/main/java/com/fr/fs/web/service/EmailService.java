package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_email: mails the platform sends.
 */
public class EmailService extends ActionsService {

    public EmailService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fs_email";
    }
}
