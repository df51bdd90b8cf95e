/*
 * Serves op "print_preview" by passing each request and its session id to WebActionsDispatcher,
 * together with the preview and preview-load commands.
 */
package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintPreviewService implements Service {

    /**
     * The two command instances are created once and shared by every request to this service.
     */
    private static ActionCMD[] ACTIONS = new ActionCMD[]{new PrintPreviewCMD(), new PrintPreviewLoadCMD()};

    @Override
    public String actionOP() {
        return "print_preview";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
