package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_form: the actions of a form's session.
 */
public class FormService implements Service {

    private static ActionCMD[] ACTIONS = new ActionCMD[]{
            new LoadContentCMD(),
            new LoadMobileContentCMD(),
            new SourceValueSetAction()
    };

    public String actionOP() {
        return "fr_form";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
