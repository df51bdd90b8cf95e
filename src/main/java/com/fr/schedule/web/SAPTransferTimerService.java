package com.fr.schedule.web;

import com.fr.fs.web.service.ActionsService;
import com.fr.web.core.ActionCMD;

/**
 * op=fr_sap_transfer: the timers that copy data from an SAP system. No action of the code is its own.
 */
public class SAPTransferTimerService extends ActionsService {

    public SAPTransferTimerService() {
        super(new ActionCMD[0]);
    }

    public String actionOP() {
        return "fr_sap_transfer";
    }
}
