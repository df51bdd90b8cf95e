package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_server: the actions on the server itself.
 */
public class ServerService implements Service {

    private static ActionCMD[] ACTIONS = new ActionCMD[]{
            new GcCMD(),
            new ShowAvailableFontCMD(),
            new HelpWebsiteCMD(),
            new ClusterTestCMD(),
            new GsTableDataColumnCMD(),
            new SoftLockCreateAction(),
            new EcpEncodeCMD(),
            new EcpBackupCMD(),
            new EcpResetCMD()
    };

    public String actionOP() {
        return "fr_server";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
