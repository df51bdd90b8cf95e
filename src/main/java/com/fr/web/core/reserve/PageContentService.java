package com.fr.web.core.reserve;

import com.fr.stable.fun.Service;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=page_content: the page (pn, from 1) of an open report session (sessionID).
 */
public class PageContentService implements Service {

    public String actionOP() {
        return "page_content";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(infor instanceof ReportSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ReportSessionIDInfor reportInfor = (ReportSessionIDInfor) infor;
        Map<String, Object> context = reportInfor.getActor().createContext4Tpl(req, reportInfor);
        reportInfor.getActor().flushHtml(req, res, context, reportInfor);
    }
}
