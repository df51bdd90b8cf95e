package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=excel_upload: the Excel file of a task, read into the task's write template.
 */
public class FifthWriteService implements Service {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new ExcelSubmitUploadCMD()
    };

    public String actionOP() {
        return "excel_upload";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
