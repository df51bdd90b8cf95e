package com.fr.web.core;

import com.fr.general.ComparatorUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request to the action whose getCMD() equals its cmd.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions) throws Exception {
        dealForActionCMD(req, res, sessionID, actions, WebUtils.getHTTPRequestParameter(req, "cmd"));
    }

    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions, String cmd) throws Exception {
        for (int i = 0; i < actions.length; i++) {
            if (ComparatorUtils.equals(cmd, actions[i].getCMD())) {
                actions[i].actionCMD(req, res, sessionID);
                return;
            }
        }
        ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown cmd: " + cmd);
    }
}
