package com.fr.web;

import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * The request and the session a form's page is written for.
 */
public class RepositoryDeal extends ReportRepositoryDeal {

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        super(req, sessionIDInfor, resolution);
    }
}
