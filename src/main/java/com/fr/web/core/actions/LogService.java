package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_log: the actions on the server's log.
 */
public class LogService implements Service {

    private static ActionCMD[] ACTIONS = new ActionCMD[]{
            new LogConfigAction(),
            new FineLogExportCMD(),
            new FgParamPrintCMD(),
            new ErrorInfoAction()
    };

    public String actionOP() {
        return "fr_log";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
