package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.actions.LoginUIWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's sign-in page.
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fs_signin";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        LoginUIWriter.writeLoginPage(req, res);
    }
}
