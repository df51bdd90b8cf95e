/*
 * Answers pt_check with a one-word status for the session named by the sessionID parameter. It
 * writes error_1 when no such session exists, gening while the genpdfprint attribute is true, and
 * ok otherwise.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PtCheckAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            pw.print("error_1");
        } else {
            Boolean fromResray = (Boolean) sessionIDInfor.getAttribute("genpdfprint");
            // An absent attribute counts as false, so a session that never set it reports ok.
            if (fromResray != null && fromResray.booleanValue()) {
                pw.print("gening");
            } else {
                pw.print("ok");
            }
        }

        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "pt_check";
    }
}
