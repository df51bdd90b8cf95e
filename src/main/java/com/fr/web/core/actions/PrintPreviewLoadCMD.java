package com.fr.web.core.actions;

import com.fr.general.GeneralUtils;
import com.fr.page.ReportPageProvider;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A page (pn, from 0) of a report session's print preview, as a PNG image.
 */
public class PrintPreviewLoadCMD implements ActionCMD {

    public String getCMD() {
        return "load";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportPageProvider page = info == null ? null : info.getPrintPreviewReportPage(WebUtils.getHTTPRequestIntParameter(req, "pn", 0));
        if (page == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No such page of the session " + sessionID);
            return;
        }
        res.setContentType("image/png");
        OutputStream out = res.getOutputStream();
        GeneralUtils.writeImage(page.toImage(), "png", out);
        out.flush();
    }
}
