package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Signs a designer in with its platform account (username, password): answers the id its requests carry.
 */
public class SignInCMD extends BaseUserActionCMD {

    public String getCMD() {
        return "r_sign_in";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext user, Object obj) throws Exception {
        String id = user.signIn(WebUtils.getHTTPRequestParameter(req, "username"), WebUtils.getHTTPRequestParameter(req, "password"));
        JSONObject jo = new JSONObject();
        if (id == null) {
            jo.put("exp", "invalid user.");
        } else {
            jo.put("id", id);
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(jo.toString());
        out.flush();
        out.close();
    }
}
