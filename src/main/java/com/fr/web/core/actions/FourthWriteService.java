package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=excel_submit: the tasks of submitting Excel files through write templates.
 */
public class FourthWriteService implements Service {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new ExcelSubmitAddCMD(),
            new ExcelSubmitShowCMD(),
            new ExcelTaskDeleteAction(),
            new PrivilegeRolesCMD(),
            new SetPlRoleCMD()
    };

    public String actionOP() {
        return "excel_submit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
