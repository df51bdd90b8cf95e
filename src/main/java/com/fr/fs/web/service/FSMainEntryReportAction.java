package com.fr.fs.web.service;

import com.fr.fs.cache.UserCache;
import com.fr.fs.control.UserControl;
import com.fr.privilege.PrivilegeHandlerFactory;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's main entry: a request without login goes to the sign-in page (which brings it back), a user without
 * any role gets the no-privilege page, the others go to their home page.
 */
public class FSMainEntryReportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fs_main_entry";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (userId == -1) {
            PrivilegeHandlerFactory.getAuthErrorHandler().handler(req, res);
        } else if (UserCache.isUserNoRole(userId)) {
            PrivilegeHandlerFactory.getRoleErrorHandler().handler(req, res);
        } else {
            res.sendRedirect(UserControl.getInstance().getHomePageURL(userId, false, null));
        }
    }
}
