/*
 * Serves the fg_exp command, which needs no session. It builds an embedded reportlet from the
 * bundled log-export template, using the page actor and an empty parameter map, and hands it to
 * the embedded-reportlet handler to render.
 */
package com.fr.web.core.actions;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FineLogExportCMD extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(request, response,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexp.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
    }

    @Override
    public String getCMD() {
        return "fg_exp";
    }
}
