package com.fr.web.core.actions;

import com.fr.general.ComparatorUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_remote_design: the requests of designers working on the server's files, handed by cmd to the designer
 * actions with the designers signed in and the lock their file changes share.
 */
public class RemoteDesignService implements Service {

    private static UserActionCMD[] ACTIONS = new UserActionCMD[]{
            new SignInCMD(),
            new SignOutCMD(),
            new OpenResourceCMD(),
            new DesignReleaseLockCMD(),
            new DesignCloseReportCMD(),
            new DesignFileExistsCMD(),
            new CreateFolderCMD(),
            new ResourceSaveAction(),
            new HiddenConnectionListAction(),
            new StoreProcedureParamsAction(),
            new ListStoredProcedureCMD(),
            new GetAllRoleCMD(),
            new WritePrivilegeMapCMD()
    };

    private final UserContext userContext = new UserContext();
    private final Object lock = new Object();

    public String actionOP() {
        return "fr_remote_design";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        for (int i = 0; i < ACTIONS.length; i++) {
            if (ComparatorUtils.equals(cmd, ACTIONS[i].getCMD())) {
                try {
                    ACTIONS[i].actionCMD4User(req, res, userContext, lock);
                } catch (InvalidUserException e) {
                    ErrorHandlerHelper.getErrorHandler().error(req, res, e.getMessage());
                }
                return;
            }
        }
        ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown cmd: " + cmd);
    }
}
