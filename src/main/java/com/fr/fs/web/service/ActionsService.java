package com.fr.fs.web.service;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service of the platform: it hands a request to the action of its cmd.
 */
public abstract class ActionsService implements Service {

    private final ActionCMD[] actions;

    protected ActionsService(ActionCMD[] actions) {
        this.actions = actions;
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
