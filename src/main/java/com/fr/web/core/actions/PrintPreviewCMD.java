package com.fr.web.core.actions;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The print preview of a report session: a page showing each page as it prints.
 */
public class PrintPreviewCMD implements ActionCMD {

    public String getCMD() {
        return "preview";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print("<html><head><title>" + info.getWebTitle() + "</title></head><body style=\"background:#808080\">");
        for (int i = 0; i < info.getPrintPreviewPageSet4Traversing().size(); i++) {
            out.print("<div><img style=\"margin:8px\" src=\"" + WebUtils.createServletURL(req) + "?op=print_preview&cmd=load&sessionID="
                    + sessionID + "&pn=" + i + "\"/></div>");
        }
        out.print("</body></html>");
        out.flush();
        out.close();
    }
}
