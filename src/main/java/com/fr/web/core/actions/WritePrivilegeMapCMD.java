/*
 * Reports whether the privilege filter denies the current request. When it does, the request's
 * "key" and "value" parameters are stored in PrivilegeFilterManager.remoteWebPreview.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WritePrivilegeMapCMD extends UserActionBase {

    public String getCMD() {
        return "write_privilege_map";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext aContext, Object lock) throws Exception {
        boolean isControlUse = false;
        try {
            PrivilegeVote voted = PrivilegeFilterRegister.doPrivilegeFilter(req);

            // A null vote counts as not controlled; only a vote that says "not permitted" sets the
            // flag.
            isControlUse = voted != null ? !voted.isPermitted() : false;
        } catch (Exception e) {
            // If the filter throws, the message is logged and the flag stays false, so the answer
            // is "false" and nothing is stored.
            FRContext.getLogger().error(e.getMessage());
        }

        PrintWriter out = WebUtils.createPrintWriter(res, "UTF-8");
        out.print(isControlUse);
        out.flush();
        out.close();

        // The key and value are stored after the response has been written and closed.
        if (isControlUse) {
            String key = WebUtils.getHTTPRequestParameter(req, "key");
            String valuePreview = WebUtils.getHTTPRequestParameter(req, "value");
            PrivilegeFilterManager.remoteWebPreview.put(key, valuePreview);
        }
    }

    public void actionCMD4UserWithoutObject(HttpServletRequest req, HttpServletResponse res, UserContext aContext) throws Exception {
        // Delegates with a null lock object.
        actionCMD4User(req, res, aContext, null);
    }
}
