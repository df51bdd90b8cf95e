package com.fr.web.core.reserve;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs no report session: it is given the cmd of the request.
 */
public abstract class NoSessionIDService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, req.getParameter("cmd"));
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String actionCMD) throws Exception;
}
