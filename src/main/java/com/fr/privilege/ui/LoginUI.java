package com.fr.privilege.ui;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Where a request that must log in first is sent.
 */
public abstract class LoginUI implements Serializable {

    public abstract String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception;

    public void redirect2LoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.sendRedirect(createURL(req, res));
    }
}
