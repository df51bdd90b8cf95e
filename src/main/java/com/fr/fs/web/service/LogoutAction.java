package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.control.UserControl;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logs out: forgets the cached user, ends the session and goes to the login page.
 */
public class LogoutAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ah_logout";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (userId != -1) {
            UserControl.getInstance().logout(userId);
        }
        HttpSession session = req.getSession(false);
        if (session != null) {
            PrivilegeInfoSessionMananger.logout(session);
        }
        res.sendRedirect(TemplateUtils.render("${servletURL}?op=auth_loginui"));
    }
}
