package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=write_form: the content a filled report's page is filled in.
 */
public class SecondWriteService implements Service {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new FormContentWriteCMD()
    };

    public String actionOP() {
        return "write_form";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
