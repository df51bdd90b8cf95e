/*
 * Signs out the user identified by the "id" parameter and writes a JSON result. The reply is
 * {"res": true or false} from signOut, or {"exp": message} if signOut throws; either outcome is
 * logged with the user name.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 注销
 */
public class SignOutCMD extends BaseUserActionCMD {

    public String getCMD() {
        return "r_sign_out";
    }

    /**
     * 注销指定用户
     *
     * @param req Http请求
     * @param res Http响应
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext user, Object obj) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The name is read before signOut, so both log lines can still name the user.
        String username = user.getUserName(id);
        JSONObject jo = new JSONObject();
        try {
            // The success line is logged whenever signOut returns, whatever boolean it gives.
            jo.put("res", Boolean.valueOf(user.signOut(id)));
            FRContext.getLogger().info("Successfully sign out ----USER:[" + username + "].");
        } catch (Exception e) {
            // Catching the exception means the client receives its message in the JSON body
            // instead of an error response.
            jo.put("exp", e.getMessage());
            FRContext.getLogger().error("Failed to sign out ----USER:[" + username + "].");
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.println(jo.toString());
        out.flush();
        out.close();
    }
}
