/*
 * Opens the bundled parameter-print template logprt_param.cpt as an embedded reportlet with the
 * "page" actor for command "fg_param_prt", without needing a session.
 */
package com.fr.web.core.actions;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开 fg 参数打印模板
 */
public class FgParamPrintCMD extends ActionNoSessionCMD{

    public FgParamPrintCMD() {
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The empty map means no parameters are passed to the template when it runs.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logprt_param.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
    }

    public String getCMD() {
        return "fg_param_prt";
    }
}
