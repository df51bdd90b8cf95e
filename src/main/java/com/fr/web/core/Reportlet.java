package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A template that a browser opens.
 */
public abstract class Reportlet implements Weblet {

    /**
     * @return the template for the request
     */
    public abstract TemplateWorkBook createReport(ReportletRequest request) throws WebletException;

    /**
     * @return the path the template is known by
     */
    public abstract String getReportletPath();

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithReportlet(req, res, this);
    }

    /**
     * @return the actor the request names
     */
    protected Actor getActor(HttpServletRequest req) {
        return ActorFactory.getActor(req);
    }

    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception {
        return new ReportSessionIDInfor(remoteAddress, parameterMap, createReport(AbstractReportletRequest.getInstance(req)),
                getReportletPath(), getActor(req));
    }
}
