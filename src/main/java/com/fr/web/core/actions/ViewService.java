package com.fr.web.core.actions;

import com.fr.report.module.EngineModuleFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=view: a template (reportlet) viewed for analysis (the view actor), and the actions on its session.
 */
public class ViewService implements Service {

    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new FilterItemAction()
    };

    public String actionOP() {
        return "view";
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
