package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=write_config: what the server's configuration says to the page of a filled report.
 */
public class ThirdWriteService implements Service {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new WriteShortcutsCMD(),
            new EmailDialogAction()
    };

    public String actionOP() {
        return "write_config";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
