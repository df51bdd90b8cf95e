/*
 * Handles write_email_dialog by printing the configured sender address as plain text for the
 * compose dialog. A valid report session is required; when the session has timed out, the error
 * handler responds and nothing else is written.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 邮件界面写邮件
 */
public class EmailDialogAction implements ActionCMD {

    /**
     * 返回动作名称
     *
     * @return 动作
     */
    public String getCMD() {
        return "write_email_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDString) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDString);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Sessiontime out");
            return;
        }

        EmailManager manager = ConfigManager.getInstance().getEmailManager();
        PrintWriter out = WebUtils.createPrintWriter(res);
        // Without an email manager, a fixed message saying the mailbox settings are wrong is
        // printed in place of an address, so the client always receives text.
        if (manager != null) {
            String content = manager.getFromEmailAddress();
            out.print(content);
        } else {
            out.print("邮箱参数配置不正确");
        }

        out.flush();
        out.close();
    }
}
