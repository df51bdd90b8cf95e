package com.fr.adhoc.report;

import com.fr.json.JSONObject;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.WebletDealer;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_adhoc: hands the ad-hoc report of the JSON spec (spec) to WebletDealer, which shows it in the report view.
 */
public class ADHOCService implements Service {

    public String actionOP() {
        return "fr_adhoc";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        NormalADHOCReport report = NormalADHOCReport.createReport(new JSONObject(WebUtils.getHTTPRequestParameter(req, "spec")));
        WebletDealer.dealWithWeblet(req, res, new ADHOCReportlet(report), false);
    }
}
