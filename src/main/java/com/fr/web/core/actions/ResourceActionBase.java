/*
 * Adapts Service's four-argument process to an abstract two-argument one, dropping sessionID and
 * actionPOST so subclasses handle requests without session data.
 */
package com.fr.web.core.actions;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 忽略会话参数, 直接交给两参数的process处理.
 */
public abstract class ResourceActionBase implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String actionPOST) throws Exception {
        process(req, res);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;

}
