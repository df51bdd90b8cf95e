/*
 * Provides a shared PrivilegeVote that always denies access and sends the browser either to a
 * redirect target supplied by a plugin or to the platform's sign-in page.
 */
package com.fr.fs.privilege.base;

import com.fr.base.TemplateUtils;
import com.fr.fs.web.service.FSMainEntryReportAction;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.ui.LoginUI;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSPrivilegeVote {

    public final static long UID = 1L;

    /**
     * Vote used when platform authentication fails; because isPermitted is fixed to false, the
     * caller always runs action.
     */
    public final static PrivilegeVote FS_AUTH_ERROR = new PrivilegeVote() {

        public boolean isPermitted() {
            return false;
        }

        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            //如果是访问主入口,记录原始地址
            if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "cmd"), new FSMainEntryReportAction().getCMD())) {
                // Only requests for the main entry command store their URL in the session under
                // originalURL, creating the session if needed.
                req.getSession(true).setAttribute("originalURL", WebUtils.getOriginalURL(req));
            }
            // A NoPrivilegeDirector registered through ExtraClassManager takes precedence over the
            // built-in login page.
            NoPrivilegeDirector npd = ExtraClassManager.getInstance().getNoPrivilegeDirector();
            if (npd != null) {
                res.sendRedirect(npd.getDirection());
            } else {
                jumpToLoginPage(req, res);
            }
        }

        public String toString() {
            return "VOTE:FS_AUTH_ERROR";
        }
    };

    /**
     * Redirects by way of a one-off LoginUI whose URL points to the sign-in command.
     */
    private static void jumpToLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        new LoginUI() {

            private static final long serialVersionUID = 1L;

            public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
                // The millisecond timestamp in the underscore parameter makes each redirect URL
                // different.
                return TemplateUtils.render("${servletURL}?op=fs_load&cmd=fs_signin&_=" + System.currentTimeMillis());
            }
        }.redirect2LoginUI(req, res);
    }
}
