package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service of one action that needs no report session.
 */
public abstract class NoSessionActionService extends NoSessionIDService {

    protected abstract ActionNoSessionCMD createAction();

    public void process(HttpServletRequest req, HttpServletResponse res, String actionCMD) throws Exception {
        createAction().actionCMD(req, res);
    }
}
