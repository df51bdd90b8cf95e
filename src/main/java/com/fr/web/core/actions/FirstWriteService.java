package com.fr.web.core.actions;

import com.fr.report.module.EngineModuleFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=write: a template (reportlet) opened to be filled in, and the actions on its filled report.
 */
public class FirstWriteService implements Service {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new CalWriteCellCMD(),
            new AppendWriteDataCMD(),
            new WriteSubmitCMD(),
            new AllDepartAction(),
            new GetAllRoleCMD2(),
            new AddTaskCMD(),
            new GetTaskCMD(),
            new TaskPassCMD(),
            new RelatedUserListCMD(),
            new SendOfflineCMD()
    };

    public String actionOP() {
        return "write";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (reportlet != null) {
            WebletDealer.dealWithWeblet(req, res, EngineModuleFactory.generateReportlet(reportlet), false);
        } else {
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
        }
    }
}
